/*
 * Shows dialog_loading with a fixed message and a spinner. The spinner's tint can be set either
 * before or after the dialog has created its views.
 */
package velrato.android.common.presentation.widget.dialog.loading

import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import velrato.android.virtuagym.pro.base54.R

/** A spinner with a message while work runs, e.g. "Saving…". */
class LoadingDialog(context: Context, @StringRes private val messageResId: Int) : Dialog(context) {

    /**
     * Keeps the tint so that onCreate can apply a colour that was set before the views existed.
     */
    @ColorInt
    var progressColor: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_loading)
        findViewById<TextView>(R.id.message).setText(messageResId)
        progressColor?.let { setProgressBarBackgroundColor(it) }
    }

    /** Colours the spinner, e.g. in the brand's accent. */
    fun setProgressBarBackgroundColor(@ColorInt color: Int) {
        progressColor = color
        // Before onCreate has set the content view, the lookup finds no progress bar. The safe
        // call then skips the tint, and onCreate applies the stored colour later.
        findViewById<ProgressBar>(R.id.progress_bar)?.indeterminateTintList = ColorStateList.valueOf(color)
    }
}
