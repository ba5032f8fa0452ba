package velrato.android.common.presentation.widget.dialog

import android.app.AlertDialog
import android.content.Context
import androidx.annotation.StringRes

/** Shows [items] to pick one from, [checked] checked at first; picking one closes the dialog and reports its index. */
fun showSingleChoiceDialog(context: Context, @StringRes title: Int, items: List<String>, checked: Int, onPicked: (Int) -> Unit) {
    AlertDialog.Builder(context)
        .setTitle(title)
        .setSingleChoiceItems(items.toTypedArray(), checked) { dialog, which ->
            onPicked(which)
            dialog.dismiss()
        }
        .show()
}
