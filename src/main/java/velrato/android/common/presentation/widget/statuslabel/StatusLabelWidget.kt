/*
 * Combines a message, a background from one of four status colour resources and an optional icon
 * at the start of the text. Each setter applies at once, and showStatusLabel only makes the view
 * visible.
 */
package velrato.android.common.presentation.widget.statuslabel

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import velrato.android.virtuagym.pro.base54.R

/** A coloured label with a status message; hidden until [showStatusLabel]. */
class StatusLabelWidget(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    enum class StatusColor(@ColorRes val colorResId: Int) {
        NEUTRAL(R.color.status_neutral),
        POSITIVE(R.color.status_positive),
        NEGATIVE(R.color.status_negative),
        WARNING(R.color.status_warning)
    }

    fun setStatusColor(color: StatusColor) {
        // Resolves the resource to a colour for the view's context at call time.
        setBackgroundColor(ContextCompat.getColor(context, color.colorResId))
    }

    /** The icon before the message; 0 for none. */
    var iconResId: Int = 0
        set(value) {
            field = value
            // Puts the icon on the start side, which is the right in right-to-left layouts, and
            // clears the other three sides.
            setCompoundDrawablesRelativeWithIntrinsicBounds(value, 0, 0, 0)
        }

    fun setStatusMessage(message: String) {
        text = message
    }

    fun showStatusLabel() {
        visibility = View.VISIBLE
    }
}
