/*
 * Drives the schedule screen in one of two modes, read from preferences on each access. loadWeek
 * reads a whole week of events for the club from the repository into weekEvents, records
 * loadedWeekStart, refreshes filter options and shows the week. showWeek and getEventsForDay only
 * filter this in-memory week, so a day outside it needs a loadWeek first. Date changes reload only
 * when the week differs from the loaded one. attachView must come before any other call, because
 * nearly every method reaches the view and attachView also presets the filter.
 */
package velrato.android.virtuagym.presentation.screen.schedule.overview.presenter

import androidx.annotation.StringRes
import velrato.android.common.VelratoAppBase
import velrato.android.common.data.analytics.FirebaseAnalyticsInteractor
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.domain.UserDetails
import velrato.android.common.domain.conversion.DateFormatter
import velrato.android.common.presentation.adapter.ListItem
import velrato.android.common.presentation.widget.filterbottomsheet.BottomSheetFilterOptionAdapter
import velrato.android.common.presentation.widget.filterbottomsheet.BottomSheetFilterOptionItem
import velrato.android.virtuagym.data.schedule.ScheduleRepository
import velrato.android.virtuagym.domain.model.schedule.ScheduleEvent
import velrato.android.virtuagym.presentation.navigation.Navigator
import velrato.android.virtuagym.presentation.screen.schedule.overview.model.ScheduleFilterInteractor
import velrato.android.virtuagym.presentation.screen.schedule.overview.model.ScheduleFilterModel
import velrato.android.virtuagym.presentation.screen.schedule.overview.model.item.ScheduleEmptyItem
import velrato.android.virtuagym.presentation.screen.schedule.overview.model.item.ScheduleEventItem
import velrato.android.virtuagym.presentation.screen.schedule.overview.model.item.ScheduleHeaderItem
import velrato.android.virtuagym.presentation.screen.schedule.overview.model.item.ScheduleWeekEndItem
import velrato.android.virtuagym.presentation.screen.schedule.overview.view.daymode.presenter.ScheduleDayPresenter
import javax.inject.Inject

/**
 * The club schedule a week at a time (list mode) or a day a page (day mode, the setting
 * `schedule_day_mode`): its classes from the local database, filtered by class type.
 */
class SchedulePresenter @Inject constructor(
    private val repository: ScheduleRepository,
    private val filterInteractor: ScheduleFilterInteractor,
    private val userDetails: UserDetails,
    private val dateFormatter: DateFormatter,
    private val navigator: Navigator,
    val analyticsInteractor: FirebaseAnalyticsInteractor
) {

    /**
     * Assigned only by attachView.
     */
    lateinit var view: View
        private set
    var weekPosition = 0
    /**
     * The day the list or pager centres on; starts as now and is changed by changeSelectedDate.
     */
    var currentSelectedDay: Timestamp = Timestamp.now()
    /**
     * Start of the week held in weekEvents; null until the first load. Comparing against it
     * decides whether a date needs a reload.
     */
    private var loadedWeekStart: Timestamp? = null
    private var weekEvents: List<ScheduleEvent> = emptyList()
    /**
     * Set by dismissTip; keeps this presenter instance from showing the filter tip again.
     */
    private var tipDismissed = false

    /**
     * Read from preferences on every access, so a changed setting applies from the next call.
     */
    val isDayMode: Boolean
        get() = VelratoAppBase.prefs.getBoolean("schedule_day_mode", false)

    private val clubId: Long
        get() = view.clubId.takeIf { it != 0L } ?: userDetails.getClubId()

    fun attachView(view: View) {
        this.view = view
        // Presetting before the first load means updateOptions will offer the preset class types
        // even when the week has none.
        filterInteractor.preset(view.presetFilter)
    }

    /** Staff see the staff schedule. */
    fun staffScheduleVisible(): Boolean = userDetails.isCoach()

    fun openStaffSchedule() {
        navigator.openStaffSchedule(clubId)
    }

    fun dismissTip() {
        tipDismissed = true
    }

    fun startInitialLoad() {
        loadWeek(currentSelectedDay)
        // The first scroll is not animated; later date changes scroll smoothly.
        if (isDayMode) view.scrollDayPagerTo(currentSelectedDay, false)
        // Shown only when not dismissed here and the preference, true by default, allows it.
        if (!tipDismissed && VelratoAppBase.prefs.getBoolean("schedule_filter_tip_enabled", true)) view.showFilterTip()
    }

    fun changeSelectedDate(date: Timestamp) {
        currentSelectedDay = date
        when {
            isDayMode -> {
                // In day mode a date in another week loads that week first; the pager scrolls to
                // the date either way.
                if (loadedWeekStart?.isSameDay(date.startOfWeek()) != true) loadWeek(date)
                view.scrollDayPagerTo(date, true)
            }
            // In list mode a date in the loaded week only scrolls to its header; a date in another
            // week triggers a load, which shows the new items.
            loadedWeekStart?.isSameDay(date.startOfWeek()) == true -> view.scrollToSelectedHeader(true)
            else -> loadWeek(date)
        }
    }

    fun onDayPicked(date: Timestamp) {
        view.selectDay(date)
    }

    fun onEventSelected(event: ScheduleEvent) {
        navigator.openScheduleEvent(event)
    }

    fun onItemClicked(item: ScheduleEventItem) = onEventSelected(item.event)

    /** A class came back from its detail screen, booked or cancelled: show it as it is now. */
    fun onRegisterOptionSelected(event: ScheduleEvent) {
        // The cached week swaps in the returned event by eventId, so later filtering and day pages
        // show its new state.
        weekEvents = weekEvents.map { if (it.eventId == event.eventId) event else it }
        view.updateEvent(event)
        if (isDayMode) view.refreshCurrentDay()
    }

    fun onFilterClicked(filterType: ScheduleFilterInteractor.FilterType) {
        val options = filterInteractor.getFilters().getValue(filterType)
        // Multiple choice; on confirm, the selection is stored, the filter chips are refreshed,
        // the list is rebuilt and, in day mode, the current day page is refreshed.
        view.showFilterOptions(filterType.titleResId, BottomSheetFilterOptionAdapter.SelectionType.MULTIPLE, options) { selectedItems ->
            filterInteractor.select(filterType, selectedItems)
            view.updateFilters(filterInteractor.getFilters())
            showWeek()
            if (isDayMode) view.refreshCurrentDay()
        }
    }

    /**
     * Returns null when the day's week is not the loaded one, so the page keeps what it shows.
     * Otherwise it returns the filtered events starting that day, without headers.
     */
    suspend fun getEventsForDay(day: Timestamp): ScheduleDayPresenter.EventDayResults? {
        if (loadedWeekStart?.isSameDay(day.startOfWeek()) != true) return null
        val events = filterInteractor.filter(weekEvents).filter { it.startTimestamp.isSameDay(day) }
        return ScheduleDayPresenter.EventDayResults(events.map { ScheduleEventItem(null, it) })
    }

    /**
     * A synchronous repository read of one whole week from its start to its end.
     */
    private fun loadWeek(day: Timestamp) {
        val weekStart = day.startOfWeek()
        view.showLoading()
        loadedWeekStart = weekStart
        weekEvents = repository.getEvents(clubId, weekStart, weekStart.endOfWeek())
        // Options are rebuilt from the new week before the filters are pushed and before showWeek
        // filters, so the chips and the list agree.
        filterInteractor.updateOptions(weekEvents)
        view.updateFilters(filterInteractor.getFilters())
        showWeek()
        if (isDayMode) view.refreshCurrentDay()
    }

    private fun showWeek() {
        val weekStart = loadedWeekStart ?: return
        val events = filterInteractor.filter(weekEvents)
        when {
            // Separates a week with no classes at all from one whose classes all fail the filter.
            weekEvents.isEmpty() -> view.showNoEventsForWeek()
            events.isEmpty() -> view.showNoFilteredResults()
            else -> view.showItems(buildItems(weekStart, events))
        }
    }

    /** Every day of the week under its header, with its classes or as a day without; then the week's end. */
    private fun buildItems(weekStart: Timestamp, events: List<ScheduleEvent>): List<ListItem> {
        val items = mutableListOf<ListItem>()
        // Always seven headers. For example, classes only on the third day give header, empty,
        // header, empty, header, the classes, then four more header and empty pairs, then the
        // week-end item.
        for (offset in 0 until 7) {
            val day = weekStart.plusDays(offset)
            val header = ScheduleHeaderItem(day, dateFormatter.getDate(DateFormatter.DateFormat._THURSDAY_1_JANUARY, day))
            items.add(header)
            val dayEvents = events.filter { it.startTimestamp.isSameDay(day) }
            if (dayEvents.isEmpty()) items.add(ScheduleEmptyItem(header)) else dayEvents.mapTo(items) { ScheduleEventItem(header, it) }
        }
        items.add(ScheduleWeekEndItem())
        return items
    }

    interface View {
        val startDate: Timestamp
        val presetFilter: ScheduleFilterModel?
        val clubId: Long
        val startWeekPosition: Int
        fun setStaffScheduleVisible(visible: Boolean)
        fun setupDayPager()
        fun scrollToSelectedHeader(smoothScroll: Boolean)
        fun showLoading()
        fun showNoEventsForWeek()
        fun showNoFilteredResults()
        fun showNoNetworkError()
        fun showItems(items: List<ListItem>)
        fun selectDay(timestamp: Timestamp)
        fun updateEvent(event: ScheduleEvent)
        fun showFilterTip()
        fun showStaffScheduleTip()
        fun refreshCurrentDay()
        fun showFilterOptions(@StringRes titleResId: Int, selectionType: BottomSheetFilterOptionAdapter.SelectionType, options: List<BottomSheetFilterOptionItem>, onFilterClicked: (List<BottomSheetFilterOptionItem>) -> Unit)
        fun showDatePicker()
        fun scrollDayPagerTo(date: Timestamp, smoothScroll: Boolean)
        fun updateFilters(map: Map<ScheduleFilterInteractor.FilterType, List<BottomSheetFilterOptionItem>>)
    }
}
