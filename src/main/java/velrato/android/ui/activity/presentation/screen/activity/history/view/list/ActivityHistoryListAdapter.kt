package velrato.android.ui.activity.presentation.screen.activity.history.view.list

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import velrato.android.activity_core.domain.model.activity.Activity
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.domain.conversion.DateFormatter
import velrato.android.common.extensions.inflate
import velrato.android.common.extensions.onClick
import velrato.android.ui.activity.presentation.screen.activity.history.view.ActivityHistoryBus
import velrato.android.virtuagym.pro.base54.R

/**
 * The history list: one row per logged activity, its date and what was done. [selectedPosition] is
 * the highlighted row (-1: none); a click on a row goes to [ActivityHistoryBus.onListItemClicked].
 */
abstract class ActivityHistoryListAdapter : RecyclerView.Adapter<ActivityHistoryListAdapter.ViewHolder>() {

    /**
     * Assigning doesn't notify the adapter, so the caller has to redraw.
     */
    var listItems: List<ActivityHistoryListItem> = emptyList()
    var selectedPosition = -1

    /** What was done in [activity], as the row shows it. */
    abstract fun details(activity: Activity): String

    override fun getItemCount() = listItems.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(parent.inflate(R.layout.item_activity_history_list))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val activity = listItems[position].listActivity
        holder.date.text = DateFormatter().getDate(DateFormatter.DateFormat._1_JAN_70, Timestamp(activity.timestamp))
        holder.details.text = details(activity)
        // The default -1 matches no row.
        holder.itemView.isSelected = position == selectedPosition
        // The position is read at click time, so a row that moved after binding still sends its
        // current position.
        holder.itemView.onClick { ActivityHistoryBus.onListItemClicked.onNext(holder.bindingAdapterPosition) }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val date: TextView = view.findViewById(R.id.history_list_date)
        val details: TextView = view.findViewById(R.id.history_list_details)
    }
}
