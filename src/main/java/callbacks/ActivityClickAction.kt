package callbacks

import rx.functions.Action1
import velrato.android.ui.activity.presentation.screen.activity.history.view.ActivityHistoryActivity

/**
 * Selects a clicked history entry on both the graph and the list. [source] tells where the click
 * came from: 0 a graph card, 1 a list row. The two run in opposite order, so position p of one is
 * position count - 1 - p of the other.
 */
class ActivityClickAction(private val activity: ActivityHistoryActivity, private val source: Int) : Action1<Int> {

    override fun call(position: Int) {
        // Both views hold the same entries, so the list's count also gives the graph's last index.
        // With 10 items, graph card 2 is list row 7.
        val lastIndex = activity.listAdapter.itemCount - 1
        if (source == 0) {
            activity.scrollToPositions(position, lastIndex - position)
        } else {
            activity.scrollToPositions(lastIndex - position, position)
        }
    }
}
