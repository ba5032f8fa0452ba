/*
 * Builds one equal-width label per string resource and selects one of them. A tap marks that label
 * selected, then tells the listener its position. The selected label gets its isSelected flag, an
 * accent background and white text; the others get a transparent background and primary text.
 */
package velrato.android.common.presentation.widget.slider

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import velrato.android.common.extensions.dpToPx
import velrato.android.virtuagym.pro.base54.R

/**
 * A row of options of which one is selected, like a segmented switch. A tap selects an option and
 * tells the listener its position.
 */
class SliderView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    interface Listener {
        fun onPositionChanged(position: Int)
    }

    private var listener: Listener? = null

    init {
        orientation = HORIZONTAL
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun setOptions(@StringRes labels: List<Int>, selectedPosition: Int) {
        // Calling again replaces every label, so positions the listener gets from then on refer to
        // the new list.
        removeAllViews()
        labels.forEachIndexed { position, label ->
            val option = TextView(context)
            option.setText(label)
            option.gravity = Gravity.CENTER
            option.setPadding(0, 8.dpToPx(context), 0, 8.dpToPx(context))
            option.setOnClickListener {
                select(position)
                listener?.onPositionChanged(position)
            }
            // Width 0 with weight 1 shares the row equally, so three options each take a third.
            addView(option, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
        // The first selection does not call the listener. A position outside 0 until labels.size
        // leaves every option unselected.
        select(selectedPosition)
    }

    private fun select(position: Int) {
        for (index in 0 until childCount) {
            val option = getChildAt(index) as TextView
            option.isSelected = index == position
            option.setBackgroundColor(ContextCompat.getColor(context, if (index == position) R.color.accent else R.color.transparent))
            option.setTextColor(ContextCompat.getColor(context, if (index == position) R.color.white else R.color.text_primary))
        }
    }
}
