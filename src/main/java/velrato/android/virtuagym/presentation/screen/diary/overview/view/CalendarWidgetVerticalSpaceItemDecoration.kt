/*
 * Gives every calendar widget row after the first a top gap of the content spacing. The gap is
 * read once, in pixels, when the decoration is built.
 */
package velrato.android.virtuagym.presentation.screen.diary.overview.view

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import velrato.android.virtuagym.pro.base54.R

/** Puts the content spacing between the calendar widget's rows (none above the first). */
class CalendarWidgetVerticalSpaceItemDecoration(context: Context) : RecyclerView.ItemDecoration() {

    private val space = context.resources.getDimensionPixelSize(R.dimen.content_spacing)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Position 0 keeps a zero top, so no gap sits above the first row.
        if (parent.getChildAdapterPosition(view) > 0) outRect.top = space
    }
}
