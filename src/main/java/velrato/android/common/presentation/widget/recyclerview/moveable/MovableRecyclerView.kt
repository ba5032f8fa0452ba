package velrato.android.common.presentation.widget.recyclerview.moveable

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/** Starts dragging a row (from a handle or a long press). */
interface OnStartDragAndDropListener {
    fun startDrag(viewHolder: RecyclerView.ViewHolder?)
}

/** Moves rows up and down as they are dragged, telling [listener] each step and the end of the drag. */
class MovableItemTouchHelperCallback(private val listener: Listener) : ItemTouchHelper.Callback() {

    interface Listener {
        fun onDaysReordered(fromPosition: Int, toPosition: Int)
        fun onMoveFinished()
    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) =
        makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)

    override fun isLongPressDragEnabled() = false

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        listener.onDaysReordered(viewHolder.adapterPosition, target.adapterPosition)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        listener.onMoveFinished()
    }
}

/** A list whose rows can be dragged into another order. */
class MovableRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    var itemTouchHelper: ItemTouchHelper? = null
        private set

    fun setDragAndDropListener(listener: MovableItemTouchHelperCallback.Listener) {
        itemTouchHelper = ItemTouchHelper(MovableItemTouchHelperCallback(listener)).also { it.attachToRecyclerView(this) }
    }
}
