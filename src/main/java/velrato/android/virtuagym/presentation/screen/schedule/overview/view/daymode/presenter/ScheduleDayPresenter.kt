package velrato.android.virtuagym.presentation.screen.schedule.overview.view.daymode.presenter

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import velrato.android.common.data.unit.Timestamp
import velrato.android.virtuagym.presentation.screen.schedule.overview.model.item.ScheduleEventItem
import velrato.android.virtuagym.presentation.screen.schedule.overview.view.daymode.view.ScheduleDayFragment

/** One day of the schedule in day mode: asks the schedule for the day's classes and shows them. */
class ScheduleDayPresenter(
    private val day: Timestamp,
    private val scope: CoroutineScope,
    private val listener: ScheduleDayFragment.Listener,
    private val view: View
) {

    /** The classes of a day; null while the day's week is not loaded. */
    class EventDayResults(val items: List<ScheduleEventItem>)

    /**
     * Runs in scope, so a result arriving after the scope ends is dropped. A null answer leaves
     * the shown items as they are.
     */
    fun forceRefresh() {
        scope.launch {
            listener.getEventsForDay(day)?.let { view.showItems(it.items) }
        }
    }

    interface View {
        fun showItems(items: List<ScheduleEventItem>)
    }
}
