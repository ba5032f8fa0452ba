package velrato.android.common.presentation.widget.dialog.base

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.FrameLayout
import velrato.android.virtuagym.pro.base54.R

/**
 * A dialog with its own content above an OK and a Cancel button. The buttons report to [listener],
 * which decides whether to close the dialog; without a listener they close it.
 */
open class OkCancelDialog(context: Context) : Dialog(context) {

    var listener: Listener? = null

    /**
     * Lazy, because the button exists only after setContentView in onCreate. Subclasses may use it
     * from createContent on.
     */
    protected val okButton: Button by lazy { findViewById<Button>(R.id.dialog_ok) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView, because a window feature cannot be requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_ok_cancel)
        // createContent runs here, after the layout is set, so subclasses can reach okButton and
        // the cancel button.
        findViewById<FrameLayout>(R.id.dialog_content).addView(createContent())
        // With a listener set, the dialog stays open unless the listener closes it.
        okButton.setOnClickListener { listener?.onOkClicked(this) ?: dismiss() }
        // cancel(), unlike dismiss(), also fires the dialog's cancel listener.
        findViewById<Button>(R.id.dialog_cancel).setOnClickListener { listener?.onCancelClicked(this) ?: cancel() }
    }

    /** The view shown above the buttons. */
    protected open fun createContent(): View = View(context)

    interface Listener {
        fun onOkClicked(dialog: Dialog?)
        fun onCancelClicked(dialog: Dialog?)
    }
}
