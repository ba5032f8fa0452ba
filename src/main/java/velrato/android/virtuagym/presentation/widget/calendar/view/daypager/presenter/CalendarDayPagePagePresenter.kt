/*
 * Loads the day whose timestamp the attached view reports, groups its activities into diary rows
 * and shows either the list or the empty state. A tap on a row opens an actions sheet. Every
 * handler except deletePlanFromAllDays acts on selectedItem, which must be set before it is
 * called. Each handler writes through ActivityRepository, then either reloads the day or removes
 * the row. This keeps items in step with the view's list, so removals animate by position.
 */
package velrato.android.virtuagym.presentation.widget.calendar.view.daypager.presenter

import android.content.Context
import androidx.annotation.StringRes
import velrato.android.activity_core.domain.db.activity.ActivityRepository
import velrato.android.activity_core.domain.model.activity.Activity
import velrato.android.common.data.analytics.AnalyticsEvent
import velrato.android.common.data.analytics.FirebaseAnalyticsInteractor
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.domain.UserDetails
import velrato.android.common.domain.conversion.DateFormatter
import velrato.android.common.presentation.adapter.ListItem
import velrato.android.virtuagym.presentation.navigation.Navigator
import velrato.android.virtuagym.presentation.screen.diary.detail.model.DeleteTrainingOption
import velrato.android.virtuagym.presentation.screen.diary.detail.presenter.TrainingDetailsPresenter
import velrato.android.virtuagym.presentation.screen.diary.overview.model.DiaryActivityItem
import velrato.android.virtuagym.presentation.screen.diary.overview.model.DiaryItem
import velrato.android.virtuagym.presentation.screen.diary.overview.model.DiaryModifiedActivitiesData
import velrato.android.virtuagym.presentation.screen.diary.overview.model.DiaryWorkoutItem
import velrato.android.virtuagym.presentation.widget.calendar.view.filter.CalendarActionsOptionItem
import velrato.android.virtuagym.pro.base54.R
import java.util.UUID
import javax.inject.Inject

/** One calendar day: lists the day's diary rows from the database and carries out the row actions on it. */
class CalendarDayPagePagePresenter @Inject constructor(
    private val context: Context,
    private val activityRepository: ActivityRepository,
    private val userDetails: UserDetails,
    private val dateFormatter: DateFormatter,
    private val analytics: FirebaseAnalyticsInteractor,
    private val navigator: Navigator
) {
    /**
     * Must be attached before any method runs, because loadItems and removeItem read the day from
     * its timestamp.
     */
    lateinit var view: View

    /**
     * The row the action handlers work on. Each handler returns without effect when it is null or
     * not the row type it needs.
     */
    var selectedItem: ListItem? = null
    var deleteOptions: MutableList<DeleteTrainingOption> = arrayListOf()
    var selectedDeleteTrainingOption: DeleteTrainingOption = DeleteTrainingOption.DELETE_THIS_DAY

    /**
     * Holds the rows in the order the view shows them, so an index here is the adapter position
     * passed to removeItemWithAnimation.
     */
    private var items: MutableList<ListItem> = mutableListOf()

    /** Reads the day again; [data] names a change made elsewhere, which the reload shows. */
    fun loadItems(@Suppress("UNUSED_PARAMETER") data: DiaryModifiedActivitiesData? = null) {
        val day = view.timestamp
        // The query is bounded by the start and end of the view's day, so the time of day in the
        // view's timestamp doesn't matter.
        val activities = activityRepository.findBetween(userDetails.getUserId(), day.startOfDay(), day.endOfDay())
        items = toItems(activities)
        if (items.isEmpty()) {
            view.hideList()
            view.showNoContentView(day)
        } else {
            view.hideNoContentView()
            view.showList()
            // The view gets a copy, so removeItem's removeAt changes only the presenter's list.
            // The view learns of each removal by position instead.
            view.showItems(items.toMutableList())
        }
    }

    /** A workout plan's activities make one row, in the place of its first activity; other activities a row each. */
    private fun toItems(activities: List<Activity>): MutableList<ListItem> {
        val rows = mutableListOf<ListItem>()
        // groupBy keeps keys in the order they first appear, so a plan's row sits where its first
        // activity was. Example: A (plan 7), B (no plan), C (plan 7) gives a workout row for plan
        // 7 holding A and C, then a row for B.
        activities.groupBy<Activity, Any> { it.planId ?: it.guid }.values.forEach { group ->
            val planId = group.first().planId
            rows.add(if (planId != null) DiaryWorkoutItem(planId, group) else DiaryActivityItem(group.first()))
        }
        return rows
    }

    fun onItemClicked(item: ListItem) {
        // Offers the actions in the enum's order and drops MARK_AS_DONE unless the row is a
        // DiaryItem not yet done. For a row that isn't a DiaryItem the cast gives null, which
        // isn't false, so it gets no MARK_AS_DONE.
        val options = CalendarActionsOptionItem.values().filter {
            it != CalendarActionsOptionItem.MARK_AS_DONE || (item as? DiaryItem)?.isDone == false
        }
        view.showActionsSheet(options, item)
    }

    /** Opens the selected row's training: its workout plan's day, or the day's single activities. */
    fun onOpenClicked() {
        val item = selectedItem as? DiaryItem ?: return
        if (item is DiaryWorkoutItem) {
            navigator.openTrainingDetails(TrainingDetailsPresenter.DisplayState.PLAN, item.timestamp, item)
        } else {
            navigator.openTrainingDetails(TrainingDetailsPresenter.DisplayState.SINGLE, item.timestamp, null)
        }
    }

    fun onMarkAsDoneClicked() {
        val item = selectedItem as? DiaryItem ?: return
        // Marks every activity of the row, so a workout row is done as a whole. The reload redraws
        // the row in its done state before the confirmation shows.
        activityRepository.setDone(item.guids, true)
        loadItems()
        view.onConfirmationRequired(context.getString(R.string.calendar_item_marked_done, item.name))
    }

    /** Moves or copies the selected row to [date]'s day, at the same time of day. */
    fun onDatePickerDateSelected(action: CalendarActionsOptionItem, date: Timestamp) {
        val item = selectedItem as? DiaryItem ?: return
        // Whole days from the row's day to the picked day, for example -2 when a row on Wednesday
        // goes to Monday.
        val dayShift = daysBetween(item.timestamp, date)
        val dateText = dateFormatter.getDate(DateFormatter.DateFormat._THURSDAY_1_JANUARY, date)
        when (action) {
            CalendarActionsOptionItem.MOVE -> {
                // Each activity is shifted from its own timestamp by dayShift days, so activities
                // of one workout row keep their spacing.
                item.activities.forEach { activityRepository.moveTo(it.guid, Timestamp(it.timestamp).plusDays(dayShift)) }
                // A move to another day takes the row off this page. A shift of zero leaves it in
                // place.
                if (dayShift != 0) removeItem(item)
                view.onConfirmationRequired(context.getString(R.string.calendar_item_moved, item.name, dateText))
            }
            CalendarActionsOptionItem.DUPLICATE -> {
                item.activities.forEach {
                    // Each copy gets new guid and sessionGuid values and isDone false, whatever
                    // the original's state.
                    activityRepository.save(it.copy(guid = UUID.randomUUID().toString(), sessionGuid = UUID.randomUUID().toString(),
                        timestamp = Timestamp(it.timestamp).plusDays(dayShift).millis, isDone = false))
                }
                // A copy shows on this page only when it lands on the same day, so only then is
                // the day reloaded.
                if (dayShift == 0) loadItems()
                view.onConfirmationRequired(context.getString(R.string.calendar_item_duplicated, item.name, dateText))
            }
            else -> {}
        }
    }

    private fun daysBetween(from: Timestamp, to: Timestamp): Int {
        // Steps one day at a time between the starts of both days, counting up or down. Example:
        // from Monday 18:00 to Wednesday 09:00 counts +2, the other way -2, and the same day gives
        // 0.
        var days = 0
        var day = from.startOfDay()
        val target = to.startOfDay()
        while (day.isBefore(target)) { day = day.plusDays(1); days++ }
        while (day.isAfter(target)) { day = day.plusDays(-1); days-- }
        return days
    }

    /** Deletes the selected workout plan's activities from [from]'s start on. */
    fun deleteActivitiesFromCurrentDayAndFuture(from: Timestamp) {
        val item = selectedItem as? DiaryWorkoutItem ?: return
        activityRepository.deletePlan(userDetails.getUserId(), item.planId, from)
        removeItem(item)
    }

    /**
     * Takes the row as an argument instead of selectedItem, and passes null where
     * deleteActivitiesFromCurrentDayAndFuture passes its start.
     */
    fun deletePlanFromAllDays(item: DiaryWorkoutItem) {
        activityRepository.deletePlan(userDetails.getUserId(), item.planId, null)
        removeItem(item)
    }

    /** Deletes the selected row's activities of this day. */
    fun deleteAllActivitiesFromItem() {
        val item = selectedItem as? DiaryItem ?: return
        // Deletes by the row's guids, so a workout row loses all of its activities on this day.
        activityRepository.delete(item.guids)
        removeItem(item)
    }

    private fun removeItem(item: ListItem) {
        // indexOf compares by equality, and a row not in items leaves both the list and the view
        // unchanged.
        val position = items.indexOf(item)
        if (position < 0) return
        items.removeAt(position)
        view.removeItemWithAnimation(position)
        // Once the last row is removed, the list gives way to the same empty state loadItems
        // shows.
        if (items.isEmpty()) {
            view.hideList()
            view.showNoContentView(view.timestamp)
        }
    }

    fun trackEvent(event: AnalyticsEvent) {
        analytics.trackEvent(event)
    }

    interface View {
        val timestamp: Timestamp
        fun showItems(listItems: MutableList<ListItem>)
        fun removeItemWithAnimation(position: Int)
        fun moveItem(item: ListItem, previousPosition: Int, nextPosition: Int)
        fun hideList()
        fun showList()
        fun hideNoContentView()
        fun showNoContentView(day: Timestamp)
        fun showActionsSheet(options: List<CalendarActionsOptionItem>, listItem: ListItem)
        fun showDatePickerForAction(action: CalendarActionsOptionItem)
        fun showDeleteOptions(deleteOptionStrings: List<Int>)
        fun showDeleteConfirmation(@StringRes messageResId: Int)
        fun onConfirmationRequired(confirmationText: String)
        fun onNoContentActionClicked()
    }
}
