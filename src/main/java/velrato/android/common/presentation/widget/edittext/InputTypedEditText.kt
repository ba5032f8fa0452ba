/*
 * Wraps one single-line EditText in a vertical LinearLayout and exposes its filters, input type
 * and text as properties. An editor action listener hands the keyboard's Done action to
 * onActionDoneListener. Subclasses add their views below the field. The default TEXT of inputTypes
 * is only recorded: the EditText keeps its own initial input type until the property is assigned.
 */
package velrato.android.common.presentation.widget.edittext

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout

/** An input field that takes one kind of input ([inputTypes]) and reports the keyboard's Done action. */
open class InputTypedEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    /**
     * Public so that callers and subclasses can style it. It becomes the first child in init.
     */
    val editText: EditText = EditText(context)

    var inputFilters: Array<InputFilter>
        get() = editText.filters
        set(value) {
            editText.filters = value
        }

    var inputTypes: CustomInputType = CustomInputType.TEXT
        set(value) {
            field = value
            // a password type would switch the font to monospace: keep the field's own
            val typeface = editText.typeface
            editText.inputType = value.inputType
            editText.typeface = typeface
        }

    var onActionDoneListener: OnActionDoneListener? = null

    var inputText: String
        get() = editText.text.toString()
        set(value) = editText.setText(value)

    init {
        orientation = VERTICAL
        // Single-line mode lets the keyboard show the Done action instead of a newline key.
        editText.isSingleLine = true
        editText.imeOptions = EditorInfo.IME_ACTION_DONE
        // Returning true consumes the action. For other actions, or when no listener is set, false
        // lets the EditText handle the action itself.
        editText.setOnEditorActionListener { _, actionId, _ ->
            val listener = onActionDoneListener
            if (actionId == EditorInfo.IME_ACTION_DONE && listener != null) {
                listener.onActionDone()
                true
            } else {
                false
            }
        }
        addView(editText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /**
     * Pairs each choice with the InputType flags given to the EditText. PASSWORD adds the password
     * variation to the text class, which masks the characters.
     */
    enum class CustomInputType(val inputType: Int) {
        TEXT(InputType.TYPE_CLASS_TEXT),
        EMAIL(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS),
        PASSWORD(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD),
        NUMBERS(InputType.TYPE_CLASS_NUMBER)
    }

    interface OnActionDoneListener {
        fun onActionDone()
    }
}
