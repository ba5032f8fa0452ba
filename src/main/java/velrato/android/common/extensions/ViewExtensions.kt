package velrato.android.common.extensions

import android.view.View
import androidx.appcompat.widget.Toolbar

fun View.hide() {
    visibility = View.GONE
}

/** Adds the status bar's height to the top padding, for views drawn behind a transparent status bar. */
fun View.addStatusBarPadding() {
    val id = resources.getIdentifier("status_bar_height", "dimen", "android")
    val statusBarHeight = if (id > 0) resources.getDimensionPixelSize(id) else 0
    setPadding(paddingLeft, paddingTop + statusBarHeight, paddingRight, paddingBottom)
}

/** Adds the toolbar's height to the top padding, for content that scrolls under an overlaying toolbar. */
fun View.setPaddingWithToolbar(toolbar: Toolbar) {
    setPadding(paddingLeft, paddingTop + toolbar.layoutParams.height, paddingRight, paddingBottom)
}
