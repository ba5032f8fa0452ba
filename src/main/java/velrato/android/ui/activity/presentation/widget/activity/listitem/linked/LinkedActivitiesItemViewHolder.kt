package velrato.android.ui.activity.presentation.widget.activity.listitem.linked

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import velrato.android.common.extensions.gone
import velrato.android.common.extensions.inflate
import velrato.android.common.extensions.onClick
import velrato.android.common.extensions.visible
import velrato.android.common.presentation.adapter.ListItem
import velrato.android.virtuagym.pro.base54.R

/** Activities linked into one block (done one after another), shown as one row. */
interface LinkedActivitiesListItem : ListItem {
    val activityTitles: List<String>
    val selected: Boolean
}

/** A row of linked activities; a tap on one of them tells [clickListener] which. */
open class LinkedActivitiesItemViewHolder(parent: ViewGroup, private val clickListener: OnItemClickedListener) :
    RecyclerView.ViewHolder(parent.inflate(R.layout.item_linked_activities)) {

    interface OnItemClickedListener {
        fun onLinkedActivityClicked(item: LinkedActivitiesListItem, position: Int)
    }

    /**
     * Protected so the selectable subclass can show it after this class's bind has hidden it.
     */
    protected val checkBox: CheckBox = itemView.findViewById(R.id.check_box)
    private val container: LinearLayout = itemView.findViewById(R.id.linked_container)

    open fun bind(item: LinkedActivitiesListItem) {
        // Hidden on every bind. Only CanSelectLinkedActivitiesItemViewHolder shows it again, after
        // calling this.
        checkBox.gone()
        // Rows are reused, so the previous item's titles are removed before this item's are added.
        container.removeAllViews()
        item.activityTitles.forEachIndexed { index, title ->
            val row = container.inflate(R.layout.item_linked_activity_title) as TextView
            row.text = title
            // index is the title's place in activityTitles, which tells the listener which
            // activity of the block was tapped.
            row.onClick { clickListener.onLinkedActivityClicked(item, index) }
            container.addView(row)
        }
    }
}

/** A row of linked activities with a check box that selects the whole block. */
class CanSelectLinkedActivitiesItemViewHolder(
    parent: ViewGroup,
    private val checkListener: OnCheckBoxChangedListener
) : LinkedActivitiesItemViewHolder(parent, checkListener) {

    /** Hears the check box and, as the row does, taps on the activities. */
    interface OnCheckBoxChangedListener : OnItemClickedListener {
        /**
         * One listener hears both the check box and the activity taps, because it is also handed
         * to the base class as its click listener.
         */
        fun onLinkedCheckChanged(item: LinkedActivitiesListItem, checked: Boolean)
    }

    /**
     * super.bind must run first: it hides the check box, which this method then shows.
     */
    override fun bind(item: LinkedActivitiesListItem) {
        super.bind(item)
        checkBox.visible()
        // Set on every bind so a reused row shows this item's state, not the last one's.
        checkBox.isChecked = item.selected
        checkBox.onClick { checkListener.onLinkedCheckChanged(item, checkBox.isChecked) }
    }
}
