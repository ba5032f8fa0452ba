/*
 * Lets rows move only up or down and never be swiped. Long press is off, so a drag starts only
 * when code asks the ItemTouchHelper. Each step of a drag reports both positions to the listener,
 * and releasing the row reports the end.
 */
package velrato.android.common.presentation.widget.recyclerview.moveable

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/** Lets the rows of a list be dragged to another place; [listener] hears of every step and of the drop. */
open class MovableItemTouchHelperCallback(private val listener: Listener) : ItemTouchHelper.Callback() {

    override fun isLongPressDragEnabled(): Boolean = false

    override fun isItemViewSwipeEnabled(): Boolean = false

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)

    /**
     * Returning true tells ItemTouchHelper that each step's move took place, so the listener has
     * to reorder its data and notify the adapter itself.
     */
    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        listener.onActivityOrderChanged(viewHolder.adapterPosition, target.adapterPosition)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = Unit

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        listener.onMoveFinished()
    }

    interface Listener {
        fun onActivityOrderChanged(fromPosition: Int, toPosition: Int)
        fun onMoveFinished()
    }
}
