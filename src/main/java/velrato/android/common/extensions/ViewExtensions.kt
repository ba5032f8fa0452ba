package velrato.android.common.extensions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.Toolbar

fun View.gone() {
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

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

fun View.onClick(block: () -> Unit) {
    setOnClickListener { block() }
}

/** The view's top edge on the screen, in pixels. */
fun View.getYPosition(): Int {
    val location = IntArray(2)
    getLocationOnScreen(location)
    return location[1]
}

fun ViewGroup.inflate(@LayoutRes layoutRes: Int, attachToRoot: Boolean = false): View =
    LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)

/** Lifts [toolbar] with a shadow while the scroll view is scrolled away from its top. */
fun ScrollView.addElevationWhenScrolledDown(toolbar: Toolbar) {
    viewTreeObserver.addOnScrollChangedListener {
        toolbar.elevation = if (scrollY > 0) 4f * resources.displayMetrics.density else 0f
    }
}

/** Sets a form up for scrolling: its content fills the screen when shorter, without scroll bar or overscroll glow. */
fun ScrollView.configureScrolling() {
    isFillViewport = true
    isVerticalScrollBarEnabled = false
    overScrollMode = View.OVER_SCROLL_NEVER
}
