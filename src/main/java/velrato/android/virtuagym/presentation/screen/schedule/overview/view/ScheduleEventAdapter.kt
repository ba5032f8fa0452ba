/*
 * RecyclerView adapter for the mixed schedule rows. setData swaps the whole list and redraws it,
 * and getItemViewType maps each item class to a view type that onCreateViewHolder branches on.
 * Headers and empty days use a plain holder. Class rows bind through the class row holder with the
 * click listener, and the week end uses its own holder, whose button calls the optional week-end
 * listener. Any ListItem that is not a header, class or empty day is treated as a week end.
 */
package velrato.android.virtuagym.presentation.screen.schedule.overview.view

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import velrato.android.common.extensions.inflate
import velrato.android.common.presentation.adapter.ListItem
import velrato.android.virtuagym.pro.base54.R
import velrato.android.virtuagym.presentation.screen.schedule.overview.model.item.ScheduleEmptyItem
import velrato.android.virtuagym.presentation.screen.schedule.overview.model.item.ScheduleEventItem
import velrato.android.virtuagym.presentation.screen.schedule.overview.model.item.ScheduleHeaderItem
import velrato.android.virtuagym.presentation.screen.schedule.overview.model.item.ScheduleWeekEndItem

/** The schedule list: day headers, classes, days without classes and the week's end. */
class ScheduleEventAdapter(
    private val eventListener: ScheduleEventDelegateAdapter.ViewHolder.ScheduleEventListener,
    private val weekEndListener: ScheduleWeekEndItemDeletegateAdapter.ViewHolder.WeekEndItemListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Readable from outside but replaced only through setData, so the adapter is always notified.
     */
    var data: List<ListItem> = emptyList()
        private set

    fun setData(items: List<ListItem>) {
        data = items
        // A full refresh with no per-item diffing.
        notifyDataSetChanged()
    }

    override fun getItemCount() = data.size

    /**
     * These type numbers must match the branches in onCreateViewHolder; an unknown item class
     * falls to the week-end type.
     */
    override fun getItemViewType(position: Int) = when (data[position]) {
        is ScheduleHeaderItem -> TYPE_HEADER
        is ScheduleEventItem -> TYPE_EVENT
        is ScheduleEmptyItem -> TYPE_EMPTY
        else -> TYPE_WEEK_END
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        TYPE_HEADER -> TextHolder(parent.inflate(R.layout.item_schedule_header))
        TYPE_EVENT -> ScheduleEventDelegateAdapter.ViewHolder(parent.inflate(R.layout.item_schedule_event), eventListener)
        TYPE_EMPTY -> TextHolder(parent.inflate(R.layout.item_schedule_empty))
        else -> ScheduleWeekEndItemDeletegateAdapter.ViewHolder(parent.inflate(R.layout.item_schedule_week_end), weekEndListener)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Header rows get their title and class rows bind their event; other rows keep their
        // inflated content.
        when (val item = data[position]) {
            is ScheduleHeaderItem -> (holder.itemView as TextView).text = item.title
            is ScheduleEventItem -> (holder as ScheduleEventDelegateAdapter.ViewHolder).bind(item.event)
            is ScheduleWeekEndItem -> {}
        }
    }

    /**
     * A holder with no fields for headers and empty days; onBindViewHolder casts a header's root
     * view to TextView, so item_schedule_header's root must be one.
     */
    private class TextHolder(view: View) : RecyclerView.ViewHolder(view)

    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_EVENT = 1
        private const val TYPE_EMPTY = 2
        private const val TYPE_WEEK_END = 3
    }
}
