/*
 * Binds each credit history entry to one row. The row shows the date in the user's date format,
 * the absolute change in an increase or decrease string and colour, and the notes, which are
 * hidden when empty. Rows are read from items directly, so a new list shows only after the adapter
 * is notified.
 */
package velrato.android.virtuagym.presentation.screen.coach.credit.view

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import velrato.android.coaching.domain.model.credit.ClubMemberCreditHistoryItem
import velrato.android.common.extensions.gone
import velrato.android.common.extensions.inflate
import velrato.android.common.extensions.visible
import velrato.android.virtuagym.pro.base54.R

/** A credit's history: per change its date, the credits added or taken off and the coach's notes. */
class ClubMemberCreditHistoryItemAdapter : RecyclerView.Adapter<ClubMemberCreditHistoryItemAdapter.ViewHolder>() {

    /**
     * Assigning a new list does not notify the adapter.
     */
    var items: List<ClubMemberCreditHistoryItem> = emptyList()

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(parent.inflate(R.layout.view_holder_club_member_credit_history_item))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        val context = holder.itemView.context
        // Uses the date format from the user's system settings rather than a fixed pattern.
        holder.date.text = android.text.format.DateFormat.getDateFormat(context).format(item.timestamp.date)
        // A change of zero counts as a decrease and gets the decrease string and colour.
        val increase = item.amountChange > 0
        // Example: -3 is shown as 3 through the decrease string, so the sign is carried by the
        // string and colour alone.
        holder.amountChange.text = context.getString(
            if (increase) R.string.club_member_credit_increase else R.string.club_member_credit_decrease,
            Math.abs(item.amountChange)
        )
        holder.amountChange.setTextColor(ContextCompat.getColor(context,
            if (increase) R.color.credit_modification_increase else R.color.credit_modification_decrease))
        holder.notes.text = item.notes
        // Visibility is set on every bind because a recycled row may still carry an earlier item's
        // state.
        if (item.notes.isNullOrEmpty()) holder.notes.gone() else holder.notes.visible()
    }

    /**
     * The three views are looked up once per holder, not on every bind.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val date: TextView = itemView.findViewById(R.id.date)
        val amountChange: TextView = itemView.findViewById(R.id.amount_change)
        val notes: TextView = itemView.findViewById(R.id.history_notes)
    }
}
