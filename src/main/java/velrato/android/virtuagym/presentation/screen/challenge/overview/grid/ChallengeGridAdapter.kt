/*
 * Shows a flat list of full-width headers and challenge cells. The layout resource id of each item
 * doubles as its view type. onCreateViewHolder inflates that layout directly, and binding fills
 * the title. Only challenge cells get tap and long-press handlers, which report to the listener
 * with the holder's position at the time of the tap.
 */
package velrato.android.virtuagym.presentation.screen.challenge.overview.grid

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import velrato.android.common.extensions.inflate
import velrato.android.common.presentation.adapter.ListItem
import velrato.android.virtuagym.presentation.screen.challenge.overview.model.ChallengeItem
import velrato.android.virtuagym.presentation.screen.challenge.overview.view.ChallengeOverviewChallengeItemClickListener
import velrato.android.virtuagym.pro.base54.R

/** The overview's headers and challenge cells; taps and long presses on a challenge go to [listener]. */
class ChallengeGridAdapter(private val listener: ChallengeOverviewChallengeItemClickListener) :
    RecyclerView.Adapter<ChallengeGridAdapter.ViewHolder>() {

    var items: List<ListItem> = emptyList()
        private set

    /**
     * Only swaps the list without notifying the adapter, so rows on screen change once a notify
     * call or a new layout pass runs.
     */
    fun setItems(items: List<ListItem>) {
        this.items = items
    }

    override fun getItemCount() = items.size

    /**
     * Every item that is not a sub-header gets the challenge layout, and that layout id is what
     * onCreateViewHolder receives as viewType and inflates.
     */
    override fun getItemViewType(position: Int) =
        if (items[position] is ChallengeSubHeaderItem) R.layout.item_challenge_sub_header else R.layout.item_challenge

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(parent.inflate(viewType))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Both layouts are searched for the same title id, and the lookup runs again on every
        // bind.
        val title = holder.itemView.findViewById<TextView>(R.id.title)
        // Holders are never shared between view types, so a header's view never carries click
        // handlers left over from a challenge cell.
        when (val item = items[position]) {
            is ChallengeSubHeaderItem -> title.text = item.title
            is ChallengeItem -> {
                title.text = item.challenge.title
                // adapterPosition is read when the tap happens, not at bind time, so it follows
                // moves made since binding; it is NO_POSITION (-1) while the holder is being
                // removed.
                holder.itemView.setOnClickListener { listener.onChallengeSelected(item.challenge, holder.adapterPosition) }
                holder.itemView.setOnLongClickListener {
                    listener.onChallengeLongPressed(item.challenge, holder.adapterPosition)
                    // Returning true marks the long press as handled, so no ordinary click follows
                    // it.
                    true
                }
            }
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
