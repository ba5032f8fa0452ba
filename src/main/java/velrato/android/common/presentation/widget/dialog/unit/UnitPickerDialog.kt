/*
 * Fills a NumberPicker whose positions 0..n-1 index a list of floats from minValue to maxValue.
 * Each float is shown formatted for the app's locale, beside the unit label and under the title.
 * The fields must be set before createContent runs, because the labels are fixed there. value
 * reads the picked position back from the list.
 */
package velrato.android.common.presentation.widget.dialog.unit

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import velrato.android.common.data.Language
import velrato.android.common.presentation.widget.dialog.ValueFloatDialog
import velrato.android.common.presentation.widget.picker.Increment
import java.text.NumberFormat
import kotlin.math.abs

/**
 * Picks a value with its unit: the numbers run from [minValue] (the first, on the
 * picker's left end) to [maxValue] (the last) by [stepSize], starting at the one
 * nearest to [defaultValue]. Set these before show().
 */
class UnitPickerDialog(context: Context) : ValueFloatDialog(context) {

    var title: String = ""
    var unitLabel: String = ""
    var minValue: Int = 0
    var maxValue: Int = 0
    var stepSize: Increment = Increment.getLinearIncrement()
    var defaultValue: Float = 0f

    /**
     * Rebuilt on every read by adding the step to minValue again and again and stopping past
     * maxValue. For example, min 10, max 11 and step 0.5 give 10, 10.5, 11.
     */
    private val values: List<Float>
        get() = generateSequence(minValue.toFloat()) { it + stepSize.step }
            .takeWhile { it <= maxValue }.toList()

    val picker = NumberPicker(context)

    /**
     * values is rebuilt here, so the fields must stay as they were when the dialog was shown.
     */
    override val value: Float
        get() = values[picker.value]

    override fun createContent(): View {
        val numbers = values
        val format = NumberFormat.getNumberInstance(Language.getLocale())
        picker.minValue = 0
        picker.maxValue = numbers.size - 1
        picker.displayedValues = numbers.map { format.format(it) }.toTypedArray()
        // Picks the index nearest to defaultValue. With values 10, 10.5, 11 and a default of 10.7,
        // index 1 wins (distance 0.2 against 0.3). On a tie the lower index wins.
        picker.value = numbers.indices.minByOrNull { abs(numbers[it] - defaultValue) } ?: 0
        // Stops the wheel from wrapping from the last value back to the first.
        picker.wrapSelectorWheel = false
        val row = LinearLayout(context).apply {
            gravity = Gravity.CENTER
            addView(picker)
            // The padding of 24 is in pixels, not dp.
            addView(TextView(context).apply { text = unitLabel; setPadding(24, 0, 0, 0) })
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply { text = title; textSize = 18f })
            addView(row)
        }
    }
}
