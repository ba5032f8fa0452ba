package callbacks

import android.view.View
import android.view.WindowInsets

/** Keeps a list's last rows clear of the transparent navigation bar: its inset becomes the bottom padding. */
object WindowInsetsListener : View.OnApplyWindowInsetsListener {

    override fun onApplyWindowInsets(view: View, insets: WindowInsets): WindowInsets {
        // This replaces any earlier bottom padding, so repeated inset changes never add up.
        view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, insets.systemWindowInsetBottom)
        // The insets are passed on as they came.
        return insets
    }
}
