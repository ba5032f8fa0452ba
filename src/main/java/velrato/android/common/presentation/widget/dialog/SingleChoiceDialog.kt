package velrato.android.common.presentation.widget.dialog

import android.app.AlertDialog
import android.content.Context
import androidx.annotation.StringRes

/** Shows [values] by their [labelResId] to pick one, [checked] checked at first; picking one closes the dialog and reports it. */
fun <T> showSingleChoiceDialog(context: Context, @StringRes title: Int, values: Array<T>, checked: T?, labelResId: (T) -> Int, onPicked: (T) -> Unit) {
    // indexOf gives -1 when checked is null or not in values, which leaves no item checked.
    AlertDialog.Builder(context)
        .setTitle(title)
        .setSingleChoiceItems(values.map { context.getString(labelResId(it)) }.toTypedArray(), values.indexOf(checked)) { dialog, which ->
            onPicked(values[which])
            // There is no OK button: one tap both reports the pick and closes the list.
            dialog.dismiss()
        }
        .show()
}
