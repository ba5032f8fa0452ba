/*
 * Extends InputTypedEditText with a GradientDrawable box and a message TextView below the field.
 * Every change to info, mandatory or error state goes through render. render draws the outline 1
 * or 2 dp wide in the outline or error colour and picks which text shows. An error without text
 * colours the box but leaves the info lines visible.
 */
package velrato.android.common.presentation.widget.edittext

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import velrato.android.virtuagym.pro.base54.R

/**
 * An input field in a rounded box with a line of text below it: an error where there is one, else
 * its [infoText] and [mandatoryText] (what the input must be like).
 */
class RoundedCornersInputEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    InputTypedEditText(context, attrs) {

    private val messageView = TextView(context).apply { id = R.id.input_message }
    private val box = GradientDrawable()
    /**
     * A non-null errorText always comes with hasError. hasError alone marks only the box.
     */
    private var errorText: String? = null
    private var hasError = false

    var infoText: String? = null
        set(value) {
            field = value
            render()
        }

    var mandatoryText: String? = null
        set(value) {
            field = value
            render()
        }

    init {
        val density = resources.displayMetrics.density
        // The radius is 8 dp, for example 24 px on a density-3 screen.
        box.cornerRadius = CORNER_RADIUS_DP * density
        editText.background = box
        // 12 dp of inner padding on every side, which is 36 px at density 3.
        val padding = (PADDING_DP * density).toInt()
        editText.setPadding(padding, padding, padding, padding)
        // Reads the hint and infoText from XML. Assigning infoText already calls render, because
        // messageView is initialised above this block.
        context.obtainStyledAttributes(attrs, R.styleable.RoundedCornersInputEditText).apply {
            editText.hint = getString(R.styleable.RoundedCornersInputEditText_android_hint)
            infoText = getString(R.styleable.RoundedCornersInputEditText_infoText)
            recycle()
        }
        // Added after the EditText that the parent's init placed first, so the message sits below
        // the field.
        addView(messageView)
        render()
    }

    fun showErrorRes(@StringRes errorResId: Int) = showErrorText(context.getString(errorResId))

    fun showErrorText(text: String) {
        errorText = text
        hasError = true
        render()
    }

    /** Marks the box as wrong without a text of its own. */
    fun showErrorState() {
        errorText = null
        hasError = true
        render()
    }

    fun clearError() {
        errorText = null
        hasError = false
        render()
    }

    private fun render() {
        val density = resources.displayMetrics.density
        val color = ContextCompat.getColor(context, if (hasError) R.color.input_field_error else R.color.input_field_outline)
        // The stroke is 2 dp when wrong and 1 dp otherwise. At density 2.5 that gives 5 px and 2
        // px, since 2.5 is truncated.
        box.setStroke(((if (hasError) 2 else 1) * density).toInt(), color)
        // An error text replaces the info lines. Otherwise the info and mandatory texts that are
        // not null are joined one per line, so an info text alone shows as a single line.
        val text = errorText ?: listOfNotNull(infoText, mandatoryText).joinToString("\n")
        messageView.text = text
        // Only an error text takes the error colour. Info lines stay in the info colour even in
        // the error state.
        messageView.setTextColor(if (errorText != null) color else ContextCompat.getColor(context, R.color.input_field_info))
        // With nothing to show, the line is GONE and takes no space.
        messageView.visibility = if (text.isEmpty()) GONE else VISIBLE
    }

    companion object {
        private const val CORNER_RADIUS_DP = 8f
        private const val PADDING_DP = 12
    }
}
