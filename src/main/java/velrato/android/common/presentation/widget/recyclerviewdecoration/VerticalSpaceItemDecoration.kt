package velrato.android.common.presentation.widget.recyclerviewdecoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Puts [spacePx] pixels between the items of a vertical list; with [includeEdges] also above the first
 * and below the last one.
 */
class VerticalSpaceItemDecoration(private val spacePx: Int, private val includeEdges: Boolean = false) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // A row with no adapter position, such as one being removed, gets no offsets.
        if (position == RecyclerView.NO_POSITION) return
        // Space goes below every item but the last; with includeEdges, below the last too.
        if (position < state.itemCount - 1 || includeEdges) {
            outRect.bottom = spacePx
        }
        if (position == 0 && includeEdges) {
            outRect.top = spacePx
        }
    }
}
