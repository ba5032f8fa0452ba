/*
 * Builds the strength-exercise editor panel and forwards its two user actions, tapping the add-set
 * button and moving the options slider, to a single Listener. The init block inflates the layout,
 * fills the injected fields, wires the click and slider callbacks, and then recolours the button's
 * outline with the accent colour. Callers must assign listener before any tap or slider change,
 * and they drive the labels through setAmountLabel and setInitialSliderType.
 */
package velrato.android.virtuagym.presentation.screen.activity.editor.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout

import velrato.android.common.domain.branding.AccentColor
import velrato.android.common.extensions.dpToPx
import velrato.android.common.extensions.onClick
import velrato.android.common.presentation.keyboard.SoftKeyboardController
import velrato.android.common.presentation.widget.slider.SliderView
import velrato.android.ui.activity.presentation.screen.activity.editor.view.ActivityEditorStrengthView
import velrato.android.ui.activity.presentation.screen.activity.editor_strength.view.AdjustResizeKeyboardScrollViewHelper
import velrato.android.virtuagym.data.injection.Injector
import velrato.android.virtuagym.pro.base54.R
import kotlinx.android.synthetic.main.strength_editor_view.view.*

import javax.inject.Inject

class StrengthEditorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet
) : LinearLayout(context, attrs) {
    @Inject lateinit var accentColor : AccentColor

    /**
     * Lateinit with no default, so a click or slider move before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var listener: Listener

    @Inject
    lateinit var softKeyboardController: SoftKeyboardController

    @Inject
    lateinit var keyboardHelper: AdjustResizeKeyboardScrollViewHelper

    init {
        // Inflation has to come first because the synthetic view references used below resolve
        // against the inflated children.
        View.inflate(context, R.layout.strength_editor_view, this)
        Injector.obtain(this).inject(this)

        add_set_button_background.onClick {
            listener.onAddSetClicked()
        }

        // Assumes the layout gives the button a RippleDrawable background whose layer 0 is a
        // GradientDrawable; any other drawable makes these casts throw ClassCastException.
        val rippleDrawable: RippleDrawable =
            add_set_button_background.background as RippleDrawable
        val gradientDrawable: GradientDrawable = rippleDrawable.getDrawable(0) as GradientDrawable
        // Draws a 1dp stroke in the accent colour, dashed as 3dp of line followed by a 3dp gap.
        gradientDrawable.setStroke(1.dpToPx(context), accentColor.getColor(), 3.dpToPx(context).toFloat(),
            3.dpToPx(context).toFloat())

        options_slider_view.setListener(object : SliderView.Listener {
            override fun onPositionChanged(position: Int) {
                listener.onSliderPositionChanged(position)
            }
        })
    }

    val addSetButton: ConstraintLayout
        get() = add_set_button

    val setsContainer: ActivityEditorStrengthView
        get() = sets_container

    fun setAmountLabel(isTimeBased: Boolean) {
        // A time-based set shows the seconds label and a rep-based set shows the short reps label.
        val labelStringId = if (isTimeBased) R.string.seconds_as_text else R.string.reps_as_text_short
        set_amount_label.setText(labelStringId)
    }

    fun setInitialSliderType(isTimeBased: Boolean) {
        val sliderLabels = listOf(R.string.reps_as_text_short, R.string.time)
        options_slider_view.setOptions(sliderLabels, if (isTimeBased) 1 else 0)
    }

    interface Listener {
        fun onSliderPositionChanged(position: Int)

        fun onAddSetClicked()
    }

}
