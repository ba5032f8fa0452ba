package velrato.android.common.extensions

import android.animation.AnimatorInflater
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.TypedValue
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import velrato.android.virtuagym.pro.base54.R

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

/** Adds the status bar's height to the top padding, for views drawn behind a transparent status bar. */
fun View.addStatusBarPadding() {
    val id = resources.getIdentifier("status_bar_height", "dimen", "android")
    val statusBarHeight = if (id > 0) resources.getDimensionPixelSize(id) else 0
    setPadding(paddingLeft, paddingTop + statusBarHeight, paddingRight, paddingBottom)
}

/** Adds the navigation bar's height to the bottom padding, for views drawn behind a transparent navigation bar. */
fun View.addNavigationBarPadding() {
    val id = resources.getIdentifier("navigation_bar_height", "dimen", "android")
    val navigationBarHeight = if (id > 0) resources.getDimensionPixelSize(id) else 0
    setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom + navigationBarHeight)
}

/** Adds the bar's height to the top padding, for content that scrolls under an overlaying toolbar (or other bar). */
fun View.setPaddingWithToolbar(toolbar: View) {
    setPadding(paddingLeft, paddingTop + toolbar.layoutParams.height, paddingRight, paddingBottom)
}

/**
 * A screen with a transparent [toolbar] is laid out behind the transparent navigation bar too: the
 * content gets the navigation bar's height as bottom padding so its end stays reachable.
 */
fun View.applyBottomPaddingWhenToolbarIsTransparent(toolbar: Toolbar) {
    val background = toolbar.background
    if (background == null || background is ColorDrawable && Color.alpha(background.color) == 0) {
        addNavigationBarPadding()
    }
}

/** Keeps the top padding equal to [anchor]'s height (status bar inset included), for a list that scrolls under an overlaying top part. */
fun View.setTopPaddingWindowInsets(anchor: View) {
    anchor.addOnLayoutChangeListener { _, _, top, _, bottom, _, _, _, _ ->
        if (paddingTop != bottom - top) post { setPadding(paddingLeft, bottom - top, paddingRight, paddingBottom) }
    }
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

/** Lifts [toolbar] (or another header) with a shadow while the scroll view is scrolled away from its top. */
fun View.addElevationWhenScrolledDown(toolbar: View) {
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

/** The theme's touch feedback as the view's background. */
fun View.setSelectableBackground() {
    val value = TypedValue()
    context.theme.resolveAttribute(android.R.attr.selectableItemBackground, value, true)
    setBackgroundResource(value.resourceId)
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

/** The app's own button look (its primary colour, white text), for clubs without a brand colour. */
fun TextView.applyDefaultStyle() {
    backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.primary))
    setTextColor(Color.WHITE)
}

private const val FADE_DURATION = 200L

/** For a list that loads more as it is scrolled: no end glow and no scroll bar (whose size would jump). */
fun View.setupForInfiniteScroll() {
    overScrollMode = View.OVER_SCROLL_NEVER
    isVerticalScrollBarEnabled = false
}

/** Lifts a bar above the content below it with a shadow. */
fun View.elevate() {
    elevation = 4f * resources.displayMetrics.density
}

/** Lets an inner list scroll with its outer scroll view instead of on its own. */
fun View.disableNestedScrolling() {
    isNestedScrollingEnabled = false
}
