/*
 * Leaves a gap above every row but the first and fills it with a rectangle in the given colour, so
 * the rows are split by coloured bands.
 */
package velrato.android.common.presentation.widget.recyclerviewdecoration

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A [spacing] high gap in [color] between the rows of the training's list. */
class TrainingDetailsItemDecoration(private val spacing: Int, color: Int) : RecyclerView.ItemDecoration() {

    private val paint = Paint().apply { this.color = color }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Position 0 gets no gap, and neither does a row with no adapter position (NO_POSITION,
        // -1).
        if (parent.getChildAdapterPosition(view) > 0) outRect.top = spacing
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (parent.getChildAdapterPosition(child) > 0) {
                // The band spans the child's width, from spacing pixels above its top down to its
                // top, which is exactly the offset set above.
                canvas.drawRect(child.left.toFloat(), (child.top - spacing).toFloat(), child.right.toFloat(), child.top.toFloat(), paint)
            }
        }
    }
}
