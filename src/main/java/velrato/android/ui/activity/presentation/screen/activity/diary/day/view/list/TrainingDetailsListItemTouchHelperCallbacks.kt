/*
 * Holds the touch rules for a training list. Only activity rows can be dragged, and the rows start
 * the drag from their own handle. Only activity rows can be swiped left or right, and a swipe
 * resets the row and hands its item to a callback.
 */
package velrato.android.ui.activity.presentation.screen.activity.diary.day.view.list

import android.content.Context
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import velrato.android.common.presentation.widget.recyclerview.moveable.MovableItemTouchHelperCallback
import velrato.android.ui.activity.presentation.screen.activity.diary.day.model.ActivityDiaryDayItem

/** Drags activity rows by their handle (the rows start the drag themselves). */
class TrainingDetailsListItemDragTouchHelperCallback(listener: MovableItemTouchHelperCallback.Listener) :
    MovableItemTouchHelperCallback(listener) {

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        if (viewHolder is TrainingDetailsActivityItemViewHolderBuilder.ViewHolder) super.getMovementFlags(recyclerView, viewHolder) else 0
}

/** A swipe of an activity row past [swipeThresholdPx] hands its activity to [onSwiped]; the row springs back. */
class TrainingDetailsListItemSwipeTouchHelperCallback(
    @Suppress("UNUSED_PARAMETER") context: Context,
    private val swipeThresholdPx: Int,
    private val onSwiped: (ActivityDiaryDayItem) -> Unit
) : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {

    override fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        if (viewHolder is TrainingDetailsActivityItemViewHolderBuilder.ViewHolder) super.getSwipeDirs(recyclerView, viewHolder) else 0

    override fun getSwipeThreshold(viewHolder: RecyclerView.ViewHolder): Float =
        if (viewHolder.itemView.width > 0) swipeThresholdPx.toFloat() / viewHolder.itemView.width else 0.5f

    /**
     * Rows never move by swipe; dragging is handled by the other callback.
     */
    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // Only activity rows can be swiped, so this cast holds.
        val holder = viewHolder as TrainingDetailsActivityItemViewHolderBuilder.ViewHolder
        // Rebinding the row brings it back into place instead of leaving it swiped off.
        holder.bindingAdapter?.notifyItemChanged(holder.bindingAdapterPosition)
        onSwiped(holder.item)
    }
}
