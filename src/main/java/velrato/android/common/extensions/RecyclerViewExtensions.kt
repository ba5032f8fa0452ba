package velrato.android.common.extensions

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** The plain look of the app's lists: no overscroll glow, no scroll bar, no change animations. */
fun RecyclerView.configureList() {
    overScrollMode = View.OVER_SCROLL_NEVER
    isVerticalScrollBarEnabled = false
    itemAnimator = null
}
