package velrato.android.common.extensions

import android.view.View

/** Shows the view by fading it in. */
fun View.reveal() {
    // Alpha goes to 0 before the view shows, so it never flashes at full opacity first.
    alpha = 0f
    visible()
    animate().alpha(1f).setDuration(REVEAL_DURATION_MS).start()
}

private const val REVEAL_DURATION_MS = 200L
