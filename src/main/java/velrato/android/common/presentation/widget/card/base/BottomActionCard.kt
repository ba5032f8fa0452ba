/*
 * Inflates the row's layout into itself. It exposes setters for the label's text, colour and
 * gravity, plus a click listener on the whole row.
 */
package velrato.android.common.presentation.widget.card.base

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import velrato.android.common.extensions.onClick
import velrato.android.virtuagym.pro.base54.R

/** The action row at the bottom of a card: a label and a chevron. */
class BottomActionCard(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    init {
        inflate(context, R.layout.view_bottom_action_card, this)
    }

    fun setText(@StringRes resId: Int) {
        findViewById<TextView>(R.id.bottom_action_text).setText(resId)
    }

    fun setTextColor(@ColorInt color: Int) {
        findViewById<TextView>(R.id.bottom_action_text).setTextColor(color)
    }

    /** The label's gravity, applied by [updateView]. */
    var textGravityAlignment: Int = Gravity.START

    /**
     * Setting textGravityAlignment alone changes nothing on screen; this method copies it to the
     * label.
     */
    fun updateView() {
        findViewById<TextView>(R.id.bottom_action_text).gravity = textGravityAlignment
    }

    fun setCardClickListener(listener: () -> Unit) {
        // The listener goes on the row itself, so a tap anywhere on the row fires it, not only a
        // tap on the label.
        onClick(listener)
    }
}
