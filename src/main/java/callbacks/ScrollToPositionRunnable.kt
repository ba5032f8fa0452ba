package callbacks

import velrato.android.ui.activity.presentation.screen.activity.history.view.ActivityHistoryActivity

/**
 * Selects list row [position] once the list has scrolled to it. [mode] 0: no row was selected, so
 * only the new row is redrawn. [mode] 1: another row was selected before, so every row is redrawn
 * and the old one loses its highlight.
 */
class ScrollToPositionRunnable(
    private val activity: ActivityHistoryActivity,
    private val position: Int,
    private val mode: Int
) : Runnable {

    override fun run() {
        activity.listAdapter.selectedPosition = position
        if (mode == 0) {
            // Only the new row changes, so only that row is rebound.
            activity.listAdapter.notifyItemChanged(position)
        } else {
            // The old selected position is not known here, so every row is rebound to clear its
            // highlight.
            activity.listAdapter.notifyDataSetChanged()
        }
    }
}
