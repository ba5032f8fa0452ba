/*
 * Builds one editable row of a strength exercise's set list. It inflates either a reps-only layout
 * or a layout with an extra weight field, and passes the user's edits to an
 * ActivityEditorStrengthView.Listener keyed by the row's current position. Dependencies are
 * injected at the start of init, before any of them is read. The views are then wired, and
 * bindPosition fills them from sets. Text watchers clamp typed values into range, write the
 * correction back through setTextWithoutWatcher, then report the clamped value. The keyboard
 * helpers launch coroutines on the injected lifecycle's scope that focus, select and open the soft
 * keyboard after a short delay.
 */
package velrato.android.ui.activity.presentation.screen.activity.editor.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope

import velrato.android.activity_core.domain.model.activity.set.SetType
import velrato.android.activity_core.domain.model.activity.set.StrengthSet
import velrato.android.common.data.unit.Weight
import velrato.android.common.domain.branding.AccentColor
import velrato.android.common.extensions.getFormatted
import velrato.android.common.extensions.gone
import velrato.android.common.extensions.imeOptionsForKeyboardNext
import velrato.android.common.extensions.inflate
import velrato.android.common.extensions.onClick
import velrato.android.common.extensions.removeDecimalMargins
import velrato.android.common.extensions.visible
import velrato.android.common.presentation.color.ColorConverter
import velrato.android.common.presentation.keyboard.SoftKeyboardController
import velrato.android.ui.activity.injection.InjectorActivityUI
import velrato.android.virtuagym.pro.base54.R

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import javax.inject.Inject

/**
 * Represents one row of a strength set - the set number, which is set via the position number, and
 * the set value. Optionally this also includes the weight input.
 * @param context Context
 * @param position Row position
 * @param sets List of all strength sets, used to bind the set at the position and to determine if
 *        the remove icon is shown
 * @param showWeights Whether the weight input is shown.
 */
@SuppressLint("ViewConstructor")
class StrengthSetRowView(
    context: Context,
    var position: Int,
    private val sets: List<StrengthSet>,
    private val showWeights: Boolean,
    private val listener: ActivityEditorStrengthView.Listener?
) : FrameLayout(context) {

    /**
     * Supplies the focus underline tint and the translucent text-selection highlight for both
     * inputs.
     */
    @Inject lateinit var accentColor: AccentColor
    @Inject lateinit var softKeyboardController: SoftKeyboardController
    /**
     * Its coroutineScope runs the delayed keyboard jobs, so those jobs are tied to this lifecycle
     * rather than to the view.
     */
    @Inject lateinit var lifecycle: Lifecycle

    /**
     * Assigned only in bindPosition, which init calls last. setMinValue, setMaxValue and the
     * weight watcher all read it, so it must be bound before any of them runs.
     */
    lateinit var set: StrengthSet
    /**
     * Both watcher fields are kept so setTextWithoutWatcher can detach the matching watcher while
     * the row rewrites its own field.
     */
    private var setValueTextWatcher: TextWatcher? = null
    private var weightInputTextWatcher: TextWatcher? = null

    /**
     * Every set type floors at 1, so a typed 0 becomes 1.
     */
    private val setMinValue: Int
        get() = when (set.type) {
            SetType.REPS -> 1
            else -> 1
        }

    /**
     * REPS sets cap at 225 and all other types at 900. For example, typing 300 on a REPS set is
     * rewritten to 225.
     */
    private val setMaxValue: Int
        get() = when (set.type) {
            SetType.REPS -> 225
            else -> 900
        }

    /**
     * Milliseconds each keyboard coroutine waits before requesting focus.
     */
    private var keyboardDelay: Long = 200L

    init {
        // Must come first, because the lateinit fields below are read during view wiring.
        InjectorActivityUI.obtain(this).inject(this)

        // Both layouts provide set_value_input, rest_value_input_background and close_icon. Only
        // the weight layout has weight_input and weight_unit, so those lookups stay inside this
        // branch.
        if (showWeights) {
            inflate(R.layout.widget_activity_editor_strength_set_weight, true)

            initSetValueInputs()
            val weightInputView = findViewById<AppCompatEditText>(R.id.weight_input)
            weightInputView.removeDecimalMargins()

            // Tapping the area around the field takes the delayed focus-and-keyboard path. A tap
            // on the field itself only reports selection.
            findViewById<ImageView>(R.id.weight_input_background).onClick {
                showKeyboardForWeightInput()
            }

            val weightInput = findViewById<AppCompatEditText>(R.id.weight_input)
            weightInput.onClick {
                listener?.onSetSelected(this.position)
            }

            findViewById<AppCompatEditText>(R.id.weight_input).highlightColor =
                ColorConverter.getTransparentColor(accentColor.getColor(), 20)
            // Shows the accent-colored underline while focused and a transparent tint otherwise.
            findViewById<AppCompatEditText>(R.id.weight_input).setOnFocusChangeListener { _, hasFocus ->
                val input = findViewById<AppCompatEditText>(R.id.weight_input)
                val tint = if (hasFocus) {
                    accentColor.getColor()
                } else {
                    ContextCompat.getColor(input.context, R.color.transparent)
                }
                ViewCompat.setBackgroundTintList(input, ColorStateList.valueOf(tint))
            }
            weightInputTextWatcher = findViewById<AppCompatEditText>(R.id.weight_input)
                .doAfterTextChanged {
                    // Empty or partial text such as "." makes toFloat throw NumberFormatException.
                    // That is caught, so nothing is reported and the listener keeps the last
                    // weight.
                    if (it != null) {
                        try {
                            var weight = it.toString().toFloat()
                            // For example, 1200 is written back as 999.9 formatted, and the
                            // clamped value is what gets reported.
                            if (weight > 999.9f) {
                                weight = 999.9f
                                setTextWithoutWatcher(
                                    findViewById<AppCompatEditText>(R.id.weight_input),
                                    weight.getFormatted(),
                                    weightInputTextWatcher
                                )
                            } else if (weight < 0f) {
                                weight = 0f
                                setTextWithoutWatcher(
                                    findViewById<AppCompatEditText>(R.id.weight_input),
                                    weight.getFormatted(),
                                    weightInputTextWatcher
                                )
                            }
                            // Only the number changes. The unit is carried over from the bound
                            // set.
                            listener?.onSetWeightChanged(this.position, Weight(weight, set.weight.unit))
                        } catch (exception: NumberFormatException) {
                        }
                    }
                }

            // The keyboard's next action moves from the weight field to the set value field of the
            // same row.
            findViewById<AppCompatEditText>(R.id.weight_input).imeOptionsForKeyboardNext {
                showKeyboardForSetValueInput()
            }
        } else {
            inflate(R.layout.widget_activity_editor_strength_set, true)

            initSetValueInputs()
        }

        // The row only displays restSeconds. Editing the rest time is left to the listener.
        findViewById<ImageView>(R.id.rest_value_input_background).onClick {
            listener?.onRestClicked(this.position)
        }

        // Bound in every layout, but bindPosition hides this icon when it is the only set.
        findViewById<ImageView>(R.id.close_icon).setOnClickListener {
            listener?.onSetRemoved(this.position)
        }

        // Runs after the watchers are attached. The setText calls inside bindPosition therefore
        // fire them, and the listener receives onSetValueChanged (and onSetWeightChanged when
        // weights are shown) with the bound values.
        bindPosition(position)
    }

    /**
     * Called from both init branches, because both layouts contain the set value field.
     */
    fun initSetValueInputs() {
        findViewById<AppCompatEditText>(R.id.set_value_input).removeDecimalMargins()

        findViewById<ImageView>(R.id.set_value_input_background).onClick {
            showKeyboardForSetValueInput()
        }

        findViewById<AppCompatEditText>(R.id.set_value_input).onClick {
            listener?.onSetSelected(position)
        }

        findViewById<AppCompatEditText>(R.id.set_value_input).highlightColor =
            ColorConverter.getTransparentColor(accentColor.getColor(), 20)
        // Delegates to the companion helper, which also refills an empty field when focus is lost.
        findViewById<AppCompatEditText>(R.id.set_value_input).setOnFocusChangeListener { v, hasFocus ->
            onSetValueFocusChanged(this, v, hasFocus)
        }
        setValueTextWatcher = findViewById<AppCompatEditText>(R.id.set_value_input)
            .doAfterTextChanged {
                if (it != null) {
                    try {
                        // Empty text throws here and is caught, so clearing the field reports
                        // nothing until the user types again.
                        var value = it.toString().toInt()
                        // Read on every change, so the range follows the type of the set currently
                        // bound.
                        val min = setMinValue
                        val max = setMaxValue
                        if (value > max) {
                            value = max
                            setTextWithoutWatcher(
                                findViewById<AppCompatEditText>(R.id.set_value_input),
                                value.toString(),
                                setValueTextWatcher
                            )
                        } else if (value < min) {
                            value = min
                            setTextWithoutWatcher(
                                findViewById<AppCompatEditText>(R.id.set_value_input),
                                value.toString(),
                                setValueTextWatcher
                            )
                        }
                        // Reports the clamped number, not the raw text. For example, typing 0
                        // reports 1.
                        listener?.onSetValueChanged(
                            position,
                            value
                        )
                    } catch (exception: NumberFormatException) {
                    }
                }
            }

        // The keyboard's next action on the set value field finishes editing this set.
        findViewById<AppCompatEditText>(R.id.set_value_input).imeOptionsForKeyboardNext {
            listener?.onSetEditingDone(position)
        }
    }

    /**
     * Set text without triggering the given text watcher, so programmatically changing the text
     * doesn't trigger an infinite loop.
     */
    fun setTextWithoutWatcher(
        input: AppCompatEditText,
        text: String,
        textWatcher: TextWatcher?
    ) {
        // Replacing the range from 0 to length swaps the whole content of the field's own
        // Editable.
        val textEditable = input.editableText
        if (textWatcher != null) {
            input.removeTextChangedListener(textWatcher)
            textEditable.replace(
                0,
                textEditable.length,
                text
            )
            input.addTextChangedListener(textWatcher)
        } else {
            // With no watcher given, every attached watcher still sees this change.
            textEditable.replace(
                0,
                textEditable.length,
                text
            )
        }
    }

    /**
     * Used by both the background tap and the weight field's next action. Waits keyboardDelay
     * before focusing.
     */
    fun showKeyboardForSetValueInput() {
        lifecycle.coroutineScope.launch {
            delay(keyboardDelay)
            findViewById<EditText>(R.id.set_value_input)?.requestFocus()
            // Selecting all lets the first typed digit replace the current value.
            findViewById<EditText>(R.id.set_value_input)?.selectAll()
            softKeyboardController.show(
                findViewById<AppCompatEditText>(R.id.set_value_input)

            )
        }
    }

    /**
     * Same sequence as the set value helper, but aimed at the weight field.
     */
    private fun showKeyboardForWeightInput() {
        lifecycle.coroutineScope.launch {
            delay(keyboardDelay)
            findViewById<EditText>(R.id.weight_input)?.requestFocus()
            findViewById<EditText>(R.id.weight_input)?.selectAll()
            softKeyboardController.show(
                findViewById<AppCompatEditText>(R.id.weight_input)
            )
        }
    }

    /**
     * Rebinds a reused row. sets[position] throws IndexOutOfBoundsException when position is
     * outside the list.
     */
    fun bindPosition(position: Int) {
        this.position = position
        set = sets[this.position]

        // Numbers rows from one, so position 0 shows "1".
        findViewById<TextView>(R.id.set_number).text = (this.position + 1).toString()
        findViewById<AppCompatEditText>(R.id.set_value_input).setText(set.amount.toString())
        // Re-selects the text after rebinding a focused field, so typing still overwrites the new
        // value.
        if (findViewById<AppCompatEditText>(R.id.set_value_input).hasFocus()) {
            findViewById<AppCompatEditText>(R.id.set_value_input).selectAll()
        }
        if (showWeights) {
            // Text comes from the weight's formatValue, and the unit label comes from the unit's
            // string resource.
            findViewById<AppCompatEditText>(R.id.weight_input).setText(set.weight.formatValue())
            if (findViewById<AppCompatEditText>(R.id.weight_input).hasFocus()) {
                findViewById<AppCompatEditText>(R.id.weight_input).selectAll()
            }
            findViewById<TextView>(R.id.weight_unit).text = resources.getString(
                set.weight.unit.nameResId
            )
        }
        // A lone set cannot be removed, so its close icon is hidden. Any other list size shows it.
        if (sets.size == 1) {
            findViewById<ImageView>(R.id.close_icon).gone()
        } else {
            findViewById<ImageView>(R.id.close_icon).visible()
        }
        // Formats restSeconds into the rest_as_unit string.
        findViewById<TextView>(R.id.rest_value).text = resources.getString(
            R.string.rest_as_unit,
            set.restSeconds
        )
    }

    companion object {
        /**
         * Takes the row explicitly and, being inside the class, can read its private accentColor,
         * listener, setMinValue and watcher.
         */
        fun onSetValueFocusChanged(
            view: StrengthSetRowView,
            v: View?,
            hasFocus: Boolean
        ) {
            if (hasFocus) {
                ViewCompat.setBackgroundTintList(
                    view.findViewById<AppCompatEditText>(R.id.set_value_input),
                    ColorStateList.valueOf(view.accentColor.getColor())
                )
                view.listener?.onSetFocused(view.position)
            } else {
                ViewCompat.setBackgroundTintList(
                    view.findViewById<AppCompatEditText>(R.id.set_value_input),
                    ColorStateList.valueOf(ContextCompat.getColor(view.findViewById<AppCompatEditText>(R.id.set_value_input).context, R.color.transparent))
                )

                val text = view.findViewById<AppCompatEditText>(R.id.set_value_input).text
                // A field left empty on blur is refilled with the minimum, for example "1",
                // without its watcher. The listener is not notified of this refill and keeps the
                // last value it was sent.
                if (text.isNullOrEmpty()) {
                    view.setTextWithoutWatcher(
                        view.findViewById<AppCompatEditText>(R.id.set_value_input),
                        view.setMinValue.toString(),
                        view.setValueTextWatcher
                    )
                }
            }
        }

        const val DEFAULT_POSITION = 0

    }
}
