package velrato.android.common.extensions

import android.view.View
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

/** The plain look of the app's lists: no overscroll glow, no scroll bar, no change animations. */
fun RecyclerView.configureList() {
    overScrollMode = View.OVER_SCROLL_NEVER
    isVerticalScrollBarEnabled = false
    // Without an animator, changed rows swap at once instead of cross-fading.
    itemAnimator = null
}

/** A diff callback that treats two items as the same when [areSame] says so, and their contents as equal then too. */
fun <T : Any> createDiffCallback(areSame: (oldItem: T, newItem: T) -> Boolean): DiffUtil.ItemCallback<T> =
    object : DiffUtil.ItemCallback<T>() {
        // Identity and content use the same check, so an item that stays the same is not rebound
        // when its other fields change.
        override fun areItemsTheSame(oldItem: T, newItem: T): Boolean = areSame(oldItem, newItem)
        override fun areContentsTheSame(oldItem: T, newItem: T): Boolean = areSame(oldItem, newItem)
    }

/** Moves the list's content below [toolbar] where the toolbar lies over the list's top. */
fun RecyclerView.shiftIfNecessary(toolbar: androidx.appcompat.widget.Toolbar) {
    // Posted so both views are laid out and their heights and positions are known.
    toolbar.post {
        val toolbarBottom = toolbar.getYPosition() + toolbar.height
        // E.g. toolbar at 0 with height 56 and list at 24 gives an overlap of 32.
        val overlap = toolbarBottom - getYPosition()
        if (overlap > 0) {
            // Rows may scroll through the padding, under the toolbar, instead of being cut at it.
            clipToPadding = false
            // Adds to the padding already set, so each run adds the overlap again.
            setPadding(paddingLeft, paddingTop + overlap, paddingRight, paddingBottom)
        }
    }
}

/** Closes the soft keyboard as soon as the user starts scrolling the list. */
fun RecyclerView.hideKeyboardOnScroll() {
    addOnScrollListener(object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            // Only a drag by the user closes the keyboard; a fling or a scroll from code does not.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                (context.getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager)
                    .hideSoftInputFromWindow(windowToken, 0)
            }
        }
    })
}

/** Keeps the first row clear of a sticky [bar] lying over the list's top: the overlap becomes top padding. */
fun RecyclerView.applyStickyHorizontalScrollingListTopInset(bar: View) {
    // Runs after every layout of [bar], so the inset follows changes in its height.
    bar.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
        val barLocation = IntArray(2).also { bar.getLocationInWindow(it) }
        val listLocation = IntArray(2).also { getLocationInWindow(it) }
        // Window positions, e.g. bar at 80 with height 120 and list at 80 gives 120.
        val overlap = barLocation[1] + bar.height - listLocation[1]
        // Only grows the padding, never shrinks it back.
        if (overlap > paddingTop) {
            clipToPadding = false
            setPadding(paddingLeft, overlap, paddingRight, paddingBottom)
        }
    }
}
