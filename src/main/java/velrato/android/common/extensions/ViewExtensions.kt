package velrato.android.common.extensions

import android.animation.AnimatorInflater
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.core.view.ViewCompat
import velrato.android.virtuagym.pro.base54.R

fun View.hide() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

/** Adds the status bar's height to the top padding, for views drawn behind a transparent status bar. */
fun View.addStatusBarPadding() {
    val id = resources.getIdentifier("status_bar_height", "dimen", "android")
    val statusBarHeight = if (id > 0) resources.getDimensionPixelSize(id) else 0
    setPadding(paddingLeft, paddingTop + statusBarHeight, paddingRight, paddingBottom)
}

/** Keeps the view's content clear of the system bars: their insets become its top and bottom padding. */
fun View.setTheOwnInsets() {
    val left = paddingLeft
    val top = paddingTop
    val right = paddingRight
    val bottom = paddingBottom
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
        view.setPadding(left, top + insets.systemWindowInsetTop, right, bottom + insets.systemWindowInsetBottom)
        insets
    }
}

fun ViewGroup.inflate(@LayoutRes layoutRes: Int, attachToRoot: Boolean = false): View =
    LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)

fun View.setOnClickCallback(callback: () -> Unit) {
    setOnClickListener { callback() }
}

/** Presses the view down a little while it is touched. */
fun View.applyTouchFeedback() {
    stateListAnimator = AnimatorInflater.loadStateListAnimator(context, R.animator.touch_feedback)
}

fun View.fadeIn() {
    animate().alpha(1f).setDuration(FADE_DURATION).start()
}

fun View.fadeOut() {
    animate().alpha(0f).setDuration(FADE_DURATION).start()
}

fun View.fadeOutToGone() {
    animate().alpha(0f).setDuration(FADE_DURATION).withEndAction { visibility = View.GONE }.start()
}

/** Makes the view visible, fading and sliding it up into place. */
fun View.animateShow() {
    alpha = 0f
    translationY = height / 4f
    visibility = View.VISIBLE
    animate().alpha(1f).translationY(0f).setDuration(FADE_DURATION).start()
}

/** Fades the view out, then takes it out of the layout. */
fun View.animateHide() {
    animate().alpha(0f).setDuration(FADE_DURATION).withEndAction { visibility = View.GONE }.start()
}

private const val FADE_DURATION = 200L
