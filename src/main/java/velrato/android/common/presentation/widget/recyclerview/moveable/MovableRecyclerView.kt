package velrato.android.common.presentation.widget.recyclerview.moveable

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/** Starts dragging a row (from a handle or a long press). */
interface OnStartDragAndDropListener {
    fun startDrag(viewHolder: RecyclerView.ViewHolder?)
}

/** A list whose rows can be dragged into another order. */
class MovableRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    /**
     * Null until setDragAndDropListener is called. Drags are started through this helper.
     */
    var itemTouchHelper: ItemTouchHelper? = null
        private set

    fun setDragAndDropListener(listener: MovableItemTouchHelperCallback.Listener) {
        // The helper is built from the listener and attached to this list.
        itemTouchHelper = ItemTouchHelper(MovableItemTouchHelperCallback(listener)).also { it.attachToRecyclerView(this) }
    }
}
