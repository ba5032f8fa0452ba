/*
 * Keeps its own copy of an activity list's rows and hands each row to a holder made by the shared
 * builder, which wires up the row's click and check box listeners. updateItems replaces the whole
 * list and redraws every row.
 */
package velrato.android.ui.activity.presentation.widget.activity.listitem

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** A list of exercises, its rows made by [builder]. */
class ActivityListItemAdapter<T : ActivityListItem>(
    private val builder: ActivityListItemViewHolderBuilder<T>
) : RecyclerView.Adapter<ActivityListItemViewHolderBuilder<T>.ViewHolder>() {

    /**
     * Changes made to this list directly skip the notify call in updateItems, so the list on
     * screen is not redrawn until something else notifies the adapter.
     */
    val items: MutableList<T> = mutableListOf()

    /**
     * Copies the given rows, so later changes to the caller's list do not reach the adapter. If
     * the adapter's own items list is passed in, it is cleared first and ends up empty.
     */
    fun updateItems(items: List<T>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    /**
     * viewType is ignored because every row uses the same layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = builder.build(parent)

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ActivityListItemViewHolderBuilder<T>.ViewHolder, position: Int) {
        holder.bind(items[position])
    }
}
