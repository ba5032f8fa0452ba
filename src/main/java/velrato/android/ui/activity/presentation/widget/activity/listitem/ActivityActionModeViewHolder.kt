package velrato.android.ui.activity.presentation.widget.activity.listitem

import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import velrato.android.ui.activity.presentation.screen.activity.diary.day.model.ActivityDiaryDayItem

/** A row that looks different in each [ActivityDiaryDayItem.ActionMode]. */
abstract class ActivityActionModeViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Called whenever the list's action mode changes, so each row matches it.
     */
    abstract fun setActionMode(mode: ActivityDiaryDayItem.ActionMode)

    interface OnDragListener {
        fun startDrag(holder: RecyclerView.ViewHolder?)
    }
}

/** The training list's animator: rows fade, no cross-fade on change. */
class ActivityDiaryDayItemAnimator : DefaultItemAnimator() {
    init {
        // With change animations off, a rebound row updates in place instead of cross-fading
        // between two holders.
        supportsChangeAnimations = false
    }
}
