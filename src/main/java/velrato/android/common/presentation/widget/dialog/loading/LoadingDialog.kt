package velrato.android.common.presentation.widget.dialog.loading

import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.Window
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.StringRes

/** A spinner with a message, shown while a request runs. */
class LoadingDialog(context: Context, @StringRes private val messageResId: Int) : Dialog(context) {

    var progressColor: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val padding = (24 * context.resources.displayMetrics.density).toInt()
        setContentView(LinearLayout(context).apply {
            setPadding(padding, padding, padding, padding)
            addView(ProgressBar(context).apply { progressColor?.let { indeterminateTintList = ColorStateList.valueOf(it) } })
            addView(TextView(context).apply { setText(messageResId); setPadding(padding, 0, 0, 0) })
        })
    }
}
