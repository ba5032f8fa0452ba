package velrato.android.ui.activity.presentation.screen.activity.history.view

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/**
 * A layout manager for the two history lists that follow each other: a smooth scroll brings the
 * target to the place the other list reads its position from, the start of a vertical list (its
 * first fully visible row) and the end of a horizontal one (its last fully visible card).
 */
class ParallelLinearLayoutManager(context: Context, orientation: Int = VERTICAL, reverseLayout: Boolean = false) :
    LinearLayoutManager(context, orientation, reverseLayout) {

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State, position: Int) {
        val scroller = object : LinearSmoothScroller(recyclerView.context) {
            // The target row stops at the top of a vertical list, the spot the other list reads
            // this one's position from.
            override fun getVerticalSnapPreference() = SNAP_TO_START
            // The target card stops at the right edge of a horizontal list, where the newest card
            // sits.
            override fun getHorizontalSnapPreference() = SNAP_TO_END
        }
        scroller.targetPosition = position
        startSmoothScroll(scroller)
    }
}
