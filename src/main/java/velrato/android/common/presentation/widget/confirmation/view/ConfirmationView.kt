/*
 * Shows a text line, then hides it DURATION_MS (3 s) later through a Runnable posted on the view's
 * own message queue.
 */
package velrato.android.common.presentation.widget.confirmation.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView

/** A short confirmation line ("Activity removed") shown over the screen for a few seconds. */
class ConfirmationView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    private val hideLater = Runnable { hide() }

    fun setTitle(title: String) {
        text = title
    }

    fun show() {
        visibility = View.VISIBLE
        // Dropping the pending hide before posting restarts the timer. Calling show twice, 2 s
        // apart, keeps the text up until 3 s after the second call.
        removeCallbacks(hideLater)
        postDelayed(hideLater, DURATION_MS)
    }

    fun hide() {
        // Removing the callback stops an earlier show from hiding the view again later.
        removeCallbacks(hideLater)
        visibility = View.GONE
    }

    private companion object {
        const val DURATION_MS = 3000L
    }
}
