package velrato.android.common.presentation.widget.dialog

import android.content.Context
import velrato.android.common.presentation.widget.dialog.base.OkCancelDialog

/** An OK/Cancel dialog in which the user picks a number. */
abstract class ValueFloatDialog(context: Context) : OkCancelDialog(context) {
    /** The number picked. */
    abstract val value: Float
}
