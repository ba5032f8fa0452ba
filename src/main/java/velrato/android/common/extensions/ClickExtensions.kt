package velrato.android.common.extensions

import android.os.SystemClock
import android.view.View
import androidx.appcompat.widget.Toolbar

/** A click handler that ignores further clicks within [intervalMs] (a second) of the last one it took. */
fun View.onClickNoDouble(intervalMs: Int = 1000, block: () -> Unit) {
    var lastClick = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (lastClick == 0L || now - lastClick >= intervalMs) {
            lastClick = now
            block()
        }
    }
}

fun hideToolbarShadow(toolbar: Toolbar) {
    toolbar.elevation = 0f
}
