/*
 * Shows a dismissible tip card tinted with the brand's primary color. The card stays hidden until
 * showTip fills in its title and text and makes it visible. The close button passes dismissal to
 * the listener given to showTip, or hides the card itself when no listener has been set.
 * setPointerPosition reweights two spacers so the pointer lines up with a tab.
 */
package velrato.android.virtuagym.presentation.widget.card.coach.tabtip

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Space
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import velrato.android.common.domain.branding.PrimaryColor
import velrato.android.virtuagym.data.injection.Injector
import velrato.android.virtuagym.pro.base54.R

import javax.inject.Inject

class TipCard(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    interface Listener {
        fun onDismiss()
    }

    companion object {
        private const val DEFAULT_INDEX = 0
    }

    /**
     * Filled by the injector at the start of init and read two lines later for the tint, so the
     * injection must come before the tint is set.
     */
    @Inject
    lateinit var primaryColor: PrimaryColor

    private var listener: Listener? = null

    init {
        Injector.obtain(this).inject(this)
        LayoutInflater.from(getContext()).inflate(R.layout.widget_tip_card, this, true)
        findViewById<ConstraintLayout>(R.id.card).backgroundTintList = ColorStateList.valueOf(primaryColor.getColor())
        findViewById<ImageButton>(R.id.close_icon).setOnClickListener {
            // onDismiss returns Unit, so run only executes when no listener is set; with a
            // listener the card stays visible unless the listener hides it.
            listener?.onDismiss() ?: run { visibility = View.GONE }
        }

        visibility = View.GONE
    }

    fun showTip(title: String, explanation: String, onDismiss: Listener) {
        visibility = View.VISIBLE
        findViewById<TextView>(R.id.card_title).text = title
        findViewById<TextView>(R.id.card_explanation).text = explanation
        listener = onDismiss
    }

    /**
     * Sets the pointer to point to the correct tab
     * @param currentIndex the index of the current tab
     * @param totalTabs the total amount of tabs available
     */
    fun setPointerPosition(currentIndex: Int, totalTabs: Int) {
        // The zero widths let the weights split the row: with 4 tabs and currentIndex 2, the right
        // spacer gets weight 2 and the left spacer gets weight 1.
        findViewById<Space>(R.id.pointer_space_right).layoutParams =
            LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.MATCH_PARENT,
                (totalTabs - currentIndex).toFloat()
            )
        findViewById<Space>(R.id.pointer_space_left).layoutParams =
            LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.MATCH_PARENT,
                (currentIndex - 1).toFloat()
            )
    }
}
