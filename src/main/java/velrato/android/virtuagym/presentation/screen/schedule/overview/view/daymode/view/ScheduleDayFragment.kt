/*
 * Shows one day's classes in a RecyclerView it builds itself. In onViewCreated it reads its day
 * from the arguments and, if a listener is set, creates a presenter tied to the view lifecycle and
 * asks it for the day's events, which come back through showItems. The listener is assigned only
 * by newInstance, not stored in the arguments, so a fragment the system recreates from its
 * arguments has no listener and creates no presenter.
 */
package velrato.android.virtuagym.presentation.screen.schedule.overview.view.daymode.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import velrato.android.common.data.unit.Timestamp
import velrato.android.virtuagym.domain.model.schedule.ScheduleEvent
import velrato.android.virtuagym.presentation.screen.schedule.overview.model.item.ScheduleEventItem
import velrato.android.virtuagym.presentation.screen.schedule.overview.view.ScheduleEventAdapter
import velrato.android.virtuagym.presentation.screen.schedule.overview.view.ScheduleEventDelegateAdapter
import velrato.android.virtuagym.presentation.screen.schedule.overview.view.daymode.presenter.ScheduleDayPresenter

/** A page of the day pager: the classes of one day. */
class ScheduleDayFragment : Fragment(), ScheduleDayPresenter.View {

    /**
     * Implemented by the host; getEventsForDay may return null for a day whose week is not loaded,
     * and the page then keeps its current items.
     */
    interface Listener {
        suspend fun getEventsForDay(day: Timestamp): ScheduleDayPresenter.EventDayResults?
        fun onItemClick(item: ScheduleEventItem)
    }

    var listener: Listener? = null
    /**
     * Null until onViewCreated, and stays null when no listener is set.
     */
    var presenter: ScheduleDayPresenter? = null
        private set
    /**
     * The items last shown, kept so a clicked event can be mapped back to its item.
     */
    private var items: List<ScheduleEventItem> = emptyList()
    private val adapter = ScheduleEventAdapter(object : ScheduleEventDelegateAdapter.ViewHolder.ScheduleEventListener {
        override fun onEventClicked(event: ScheduleEvent) {
            // Matches by eventId against the items last shown; no match means no callback.
            items.firstOrNull { it.event.eventId == event.eventId }?.let { listener?.onItemClick(it) }
        }
    }, null)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@ScheduleDayFragment.adapter
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val day = requireArguments().getSerializable(ARG_DAY) as Timestamp
        // The view lifecycle scope cancels the launched load when this page's view is destroyed.
        presenter = listener?.let { ScheduleDayPresenter(day, viewLifecycleOwner.lifecycleScope, it, this) }
        presenter?.forceRefresh()
    }

    override fun showItems(items: List<ScheduleEventItem>) {
        this.items = items
        // Items are stored before the adapter redraws, so clicks on the new rows find their item.
        adapter.setData(items)
    }

    companion object {
        private const val ARG_DAY = "arg_day"

        /**
         * Sets the listener directly on the new instance; only the day goes into the arguments.
         */
        fun newInstance(day: Timestamp, listener: Listener) = ScheduleDayFragment().apply {
            arguments = Bundle().apply { putSerializable(ARG_DAY, day) }
            this.listener = listener
        }
    }
}
