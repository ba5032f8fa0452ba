package velrato.android.common.presentation.widget.dialog.loading

import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.Gravity
import android.view.Window
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/** A spinner in [color] beside [message], while work runs. */
class LoadingDialog(context: Context, private val message: String) : Dialog(context) {

    var color: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val padding = (24 * context.resources.displayMetrics.density).toInt()
        setContentView(LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            setPadding(padding, padding, padding, padding)
            addView(ProgressBar(context).apply { color?.let { indeterminateTintList = ColorStateList.valueOf(it) } })
            addView(TextView(context).apply {
                text = message
                setPadding(padding, 0, 0, 0)
            })
        })
    }
}
