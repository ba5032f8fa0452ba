/*
 * Shows diary rows, each with a name and a status line, and passes a tapped row to the Listener.
 * setItems replaces the whole list and redraws every row. Binding reads the name and state from
 * DiaryItem rows; other ListItem kinds only get the click handler.
 */
package velrato.android.virtuagym.presentation.screen.diary.overview.view.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import velrato.android.common.presentation.adapter.ListItem
import velrato.android.virtuagym.presentation.screen.diary.overview.model.DiaryItem
import velrato.android.virtuagym.presentation.screen.diary.overview.model.DiaryWorkoutItem
import velrato.android.virtuagym.pro.base54.R

/** A day's diary rows: name, what it holds and whether it is done; a tap reports the row. */
class DiaryAdapter(private val listener: Listener) : RecyclerView.Adapter<DiaryAdapter.ViewHolder>() {

    val items: MutableList<ListItem> = mutableListOf()

    /**
     * Copies the elements into the adapter's own list, so later changes to the passed list reach
     * the screen only through another setItems call.
     */
    fun setItems(items: MutableList<ListItem>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_diary_entry, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        val resources = holder.itemView.resources
        if (item is DiaryItem) {
            holder.name.text = item.name
            // Done takes precedence over type, so a finished workout shows the done text, not its
            // count. An unfinished workout shows its count through the plural, for example 3
            // activities. Any other unfinished row shows the planned text.
            holder.details.text = when {
                item.isDone -> resources.getString(R.string.diary_item_done)
                item is DiaryWorkoutItem -> resources.getQuantityString(R.plurals.diary_item_activities, item.activityCount, item.activityCount)
                else -> resources.getString(R.string.diary_item_planned)
            }
        }
        // Set again on each bind, replacing the recycled view's earlier handler, so a tap reports
        // the item last bound to this holder.
        holder.itemView.setOnClickListener { listener.onItemClicked(item) }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.diary_item_name)
        val details: TextView = view.findViewById(R.id.diary_item_details)
    }

    interface Listener {
        fun onItemClicked(item: ListItem)
    }
}
