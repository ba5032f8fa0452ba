/*
 * Gives every header and cell of the challenge grid the same inset on all four sides, converted
 * from dp to pixels on each call.
 */
package velrato.android.virtuagym.presentation.screen.challenge.overview.grid

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** The space around each header and cell of the challenge grid. */
class ChallengeOverviewItemDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // With density 2.0, 6 dp becomes 12 px; toInt truncates, so density 1.75 gives 10 px
        // rather than 10.5.
        val space = (SPACE_DP * view.resources.displayMetrics.density).toInt()
        outRect.set(space, space, space, space)
    }

    private companion object {
        const val SPACE_DP = 6
    }
}
