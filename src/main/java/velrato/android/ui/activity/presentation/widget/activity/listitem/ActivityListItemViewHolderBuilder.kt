/*
 * Creates and binds the rows of an activity list. The two listeners live on the builder, not on
 * the rows, so every row it made shares them. The item-click listener is read when the row is
 * tapped, but the check box listener is read when the row is bound. Set the check box listener
 * before rows are bound: a row bound without one keeps its check box hidden until it is bound
 * again.
 */
package velrato.android.ui.activity.presentation.widget.activity.listitem

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import velrato.android.common.extensions.gone
import velrato.android.common.extensions.inflate
import velrato.android.common.extensions.onClick
import velrato.android.common.extensions.visible
import velrato.android.virtuagym.pro.base54.R

/** Makes the rows of an activity list; the check box shows only once a check box listener is set. */
class ActivityListItemViewHolderBuilder<T : ActivityListItem> {

    private var onItemClickedListener: OnItemClickedListener? = null
    private var onCheckBoxChangedListener: OnCheckBoxChangedListener? = null

    fun setOnItemClickedListener(listener: OnItemClickedListener) {
        onItemClickedListener = listener
    }

    fun setOnCheckBoxChangedListener(listener: OnCheckBoxChangedListener) {
        onCheckBoxChangedListener = listener
    }

    /**
     * Every call inflates a fresh row; the adapter calls this only when it has no recycled row to
     * reuse.
     */
    fun build(parent: ViewGroup): ViewHolder = ViewHolder(parent.inflate(R.layout.item_activity_list))

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val title: TextView = view.findViewById(R.id.title)
        private val subtitle: TextView = view.findViewById(R.id.subtitle)
        private val checkBox: CheckBox = view.findViewById(R.id.check_box)

        // Sets every field both ways because rows are recycled: subtitle visibility, both
        // listeners and the check box state would otherwise carry over from the item this row
        // showed before.
        fun bind(item: T) {
            title.text = item.title
            subtitle.text = item.subtitle
            // A null or empty subtitle hides its view, so the title stands alone rather than above
            // a blank line.
            if (item.subtitle.isNullOrEmpty()) subtitle.gone() else subtitle.visible()
            // Replaces the previous item's listener. The builder's field is read at tap time, so a
            // listener set after binding still receives the tap.
            itemView.onClick { onItemClickedListener?.onItemClicked(item) }
            // The local copy lets the null check smart-cast, and it is the instance captured by
            // this row's check box until the next bind.
            val checkBoxListener = onCheckBoxChangedListener
            if (checkBoxListener == null) {
                checkBox.gone()
            } else {
                checkBox.visible()
                // The state comes from the item on each bind, so a recycled row does not show the
                // previous item's tick.
                checkBox.isChecked = item.selected
                // Reports the box's state as it is read at tap time. item.selected is not changed
                // here, so the listener must update the item if a later rebind is to show the new
                // state.
                checkBox.onClick { checkBoxListener.onCheckBoxChanged(item, checkBox.isChecked) }
            }
        }
    }

    interface OnItemClickedListener {
        fun onItemClicked(item: ActivityListItem)
    }

    interface OnCheckBoxChangedListener {
        fun onCheckBoxChanged(item: ActivityListItem, checked: Boolean)
    }
}
