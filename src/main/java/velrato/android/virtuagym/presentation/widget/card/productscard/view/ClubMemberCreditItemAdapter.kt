/*
 * Binds a list of club member credits into rows showing a name and an amount, and forwards row
 * taps to an optional listener. Each holder stores the credit it was last bound to, so a tap
 * reports that row's current credit even after the row is recycled.
 */
package velrato.android.virtuagym.presentation.widget.card.productscard.view

import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import velrato.android.coaching.domain.model.credit.ClubMemberCredit
import velrato.android.common.extensions.inflate
import velrato.android.virtuagym.pro.base54.R

class ClubMemberCreditItemAdapter(val listener: OnClickListener?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Replaced as a whole by the caller, who must then notify the adapter; the item count follows
     * its size.
     */
    var credits: List<ClubMemberCredit> = emptyList()

    override fun getItemCount(): Int {
        return credits.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolder).apply {
            val credit = credits[position]
            this.credit = credit

            // With a null listener no click handler is set at all; otherwise the handler is
            // replaced on each bind and reads the holder's credit only at tap time.
            listener?.let {
                itemView.findViewById<RelativeLayout>(R.id.root).setOnClickListener {
                    listener?.onCreditClick(this.credit)
                }
            }

            // Unlimited credits show a fixed symbol instead of a count; otherwise an amount of 5
            // shows as "5x".
            if (credit.isUnlimited) {
                itemView.findViewById<TextView>(R.id.amount).text = "\u221E"
            } else {
                itemView.findViewById<TextView>(R.id.amount).text = "${credit.amount}x"
            }

            itemView.findViewById<TextView>(R.id.name).text = credit.name
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val itemView = parent.inflate(R.layout.view_holder_club_member_product_card_credit_item)
        return ViewHolder(itemView, listener)
    }

    interface OnClickListener {
        fun onCreditClick(credit: ClubMemberCredit)
    }

    class ViewHolder(itemView: View, listener: OnClickListener?) :
        RecyclerView.ViewHolder(itemView) {
        lateinit var credit: ClubMemberCredit
        val listener = listener

        companion object {
            const val VIEW_TYPE = 0
        }
    }
}
