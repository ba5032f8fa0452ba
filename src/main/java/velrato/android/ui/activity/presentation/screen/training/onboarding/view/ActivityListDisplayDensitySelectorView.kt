/*
 * Builds one radio button per DisplayDensity value and tags each button with its density. Changes
 * are reported through a single callback, and displayDensity reads the checked button's tag back.
 */
package velrato.android.ui.activity.presentation.screen.training.onboarding.view

import android.content.Context
import android.util.AttributeSet
import android.widget.RadioButton
import android.widget.RadioGroup
import velrato.android.ui.activity.presentation.screen.activity.diary.day.model.DisplayDensity
import velrato.android.virtuagym.pro.base54.R

/** A choice of the activity list's density, one radio button a density. */
class ActivityListDisplayDensitySelectorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RadioGroup(context, attrs) {

    private var listener: () -> Unit = {}

    init {
        orientation = VERTICAL
        // Buttons follow the DisplayDensity.values() order; every density other than COMFORTABLE
        // gets the compact label.
        for (density in DisplayDensity.values()) {
            addView(RadioButton(context).apply {
                id = generateViewId()
                tag = density
                setText(if (density == DisplayDensity.COMFORTABLE) R.string.display_density_comfortable else R.string.display_density_compact)
            })
        }
        // The first density starts checked before the change listener is attached, so this check
        // does not run listener. It also keeps checkedRadioButtonId valid for displayDensity.
        check(getChildAt(0).id)
        setOnCheckedChangeListener { _, _ -> listener() }
    }

    val displayDensity: DisplayDensity
        get() = findViewById<RadioButton>(checkedRadioButtonId).tag as DisplayDensity

    /** [listener] runs whenever the user picks another density. */
    fun setListener(listener: () -> Unit) {
        this.listener = listener
    }
}
