/*
 * Keeps the calendar widget's shown day and moves the view in step with it. selectDay records the
 * day at its start, scrolls the pagers to it, shows its menu and title, and reloads the week's
 * dots. loadDayItems passes a day's items on and reloads the dots for the selected week. The dots
 * come from the activity repository, queried synchronously on the calling thread. view must be set
 * before either call.
 */
package velrato.android.virtuagym.presentation.widget.calendar.presenter

import android.content.Context
import velrato.android.activity_core.domain.db.activity.ActivityRepository
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.domain.UserDetails
import velrato.android.common.domain.conversion.DateFormatter
import velrato.android.virtuagym.presentation.navigation.Navigator
import velrato.android.virtuagym.presentation.screen.diary.overview.model.DiaryModifiedActivitiesData
import velrato.android.virtuagym.presentation.widget.weekpager.WeekPagerDayView
import velrato.android.virtuagym.pro.base54.R
import javax.inject.Inject

/** The "My plan" calendar: the selected day, its title, week dots and the Today button, kept in step in the view. */
class CalendarWidgetPresenter @Inject constructor(
    private val context: Context,
    private val activityRepository: ActivityRepository,
    private val userDetails: UserDetails,
    private val dateFormatter: DateFormatter,
    val navigator: Navigator
) {
    lateinit var view: View

    /**
     * Null until the first selectDay.
     */
    private var shownDay: Timestamp? = null

    /**
     * Today's start until a day has been selected.
     */
    val selectedDay: Timestamp
        get() = shownDay ?: Timestamp.now().startOfDay()

    /** Shows [day] in the pagers, the title and the week's dots; the day already shown is left as it is. */
    fun selectDay(day: Timestamp) {
        // Returns early for the day already shown, so repeated calls for it do not scroll, retitle
        // or query again.
        if (day.isSameDay(shownDay)) return
        shownDay = day.startOfDay()
        view.scrollToDay(day)
        view.showSelectedDayMenu(day)
        // The title is the today string for today, and a long form of the date for any other day.
        view.setWidgetTitle(if (day.isToday) context.getString(R.string.today)
            else dateFormatter.getDate(DateFormatter.DateFormat._THURSDAY_1_JANUARY, day))
        loadWeekDayIndicators(day)
    }

    fun loadDayItems(day: Timestamp, data: DiaryModifiedActivitiesData?) {
        view.loadDayItems(day, data)
        // The dots follow the week of the selected day, not of day, and the two may differ.
        loadWeekDayIndicators(selectedDay)
    }

    private fun loadWeekDayIndicators(day: Timestamp) {
        val activities = activityRepository.findBetween(userDetails.getUserId(), day.startOfWeek(), day.endOfWeek())
        // Keys are day starts in millis. A day is DONE only when all its activities are done, else
        // PLANNED, and a day without activities gets no key. Example: one done and one open
        // activity on a day make it PLANNED.
        val states = activities.groupBy { Timestamp(it.timestamp).startOfDay().millis }.mapValues { (_, ofDay) ->
            if (ofDay.all { it.isDone }) WeekPagerDayView.WeekDayIndicatorState.DONE else WeekPagerDayView.WeekDayIndicatorState.PLANNED
        }
        view.setWeekDayIndicators(states)
    }

    interface View {
        fun hasCalendarAccess(): Boolean
        fun refreshSelectedDay()
        fun setWeekDayIndicators(weekDayIndicatorStates: Map<Long, WeekPagerDayView.WeekDayIndicatorState>)
        fun showSelectedDayMenu(selectedDay: Timestamp)
        fun setWidgetTitle(title: String)
        fun showMonthCalendar()
        fun dismissMonthCalendar()
        fun scrollToDay(day: Timestamp)
        fun loadDayItems(selectedDay: Timestamp, data: DiaryModifiedActivitiesData?)
    }
}
