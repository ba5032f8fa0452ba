package velrato.android.common.presentation.widget.dialog.base

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import velrato.android.virtuagym.pro.base54.R

/** A question, under an optional [title], answered with Cancel or an OK button that reads [okButtonResId]. */
class PromptDialog(
    context: Context,
    private val title: String?,
    private val message: CharSequence,
    @StringRes private val okButtonResId: Int
) : OkCancelDialog(context) {

    /** Labels in place of OK and Cancel; null keeps [okButtonResId] and Cancel. */
    var okButtonText: String? = null
    var cancelButtonText: String? = null

    override fun createContent(): View = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        // This runs from onCreate, so labels set after the dialog is created are not applied.
        okButton.text = okButtonText ?: context.getString(okButtonResId)
        cancelButtonText?.let { this@PromptDialog.findViewById<Button>(R.id.dialog_cancel).text = it }
        // Without a title, only the message is shown.
        title?.let { addView(TextView(context).apply { text = it; setTypeface(typeface, Typeface.BOLD) }) }
        addView(TextView(context).apply { text = message })
    }
}
