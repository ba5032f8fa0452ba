package velrato.android.common.extensions

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView

/** View helpers called in Java style. */
object UIExtensionsUtils {

    /** A scroll view inside another scrollable keeps its own vertical drags instead of handing them to the parent. */
    @SuppressLint("ClickableViewAccessibility")
    @JvmStatic
    fun fixScrollViewInsideScrollViewBug(scrollView: View) {
        // Runs on every touch, so the parent never takes over a gesture that starts in this view.
        scrollView.setOnTouchListener { view, _ ->
            view.parent?.requestDisallowInterceptTouchEvent(true)
            // False so the scroll view still handles the touch and scrolls.
            false
        }
    }

    /** Shows [text] in the view, or hides the view when there is none. */
    @JvmStatic
    fun showText(textView: TextView, text: String?) {
        textView.text = text
        // Null or empty hides the view with GONE, so it takes no room in the layout.
        if (text.isNullOrEmpty()) textView.gone() else textView.visible()
    }
}
