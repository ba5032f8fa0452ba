package callbacks

import androidx.recyclerview.widget.RecyclerView
import velrato.android.ui.activity.presentation.screen.activity.history.view.ActivityHistoryActivity
import velrato.android.virtuagym.pro.base54.R

/**
 * A follow-up step of the history screen. [mode] 0: the selected list row was tapped again and
 * loses its selection. [mode] 1: the graph was redrawn for another metric and is brought back to
 * the selected card, or to its last (newest) card when none is selected.
 */
class ActivityRunnable(private val activity: ActivityHistoryActivity, private val mode: Int) : Runnable {

    override fun run() {
        if (mode == 0) {
            activity.listAdapter.selectedPosition = -1
            activity.listAdapter.notifyDataSetChanged()
        } else {
            val graphAdapter = activity.graphAdapter
            // -1 means no card is selected. The newest card is then shown, which is the last one.
            val position = if (graphAdapter.cardPosition == -1) graphAdapter.itemCount - 1 else graphAdapter.cardPosition
            // maxOf keeps an empty graph at 0: itemCount 0 would otherwise give position -1.
            activity.findViewById<RecyclerView>(R.id.activity_history_horizontal_list).scrollToPosition(maxOf(position, 0))
        }
    }
}
