package velrato.android.common.presentation.widget.dialog

import android.app.Dialog
import androidx.appcompat.app.AlertDialog
import velrato.android.common.VelratoAppBase
import javax.inject.Inject

/** Builds the app's dialogs on the screen in front. */
class DialogFactory @Inject constructor() {

    /** A list of [items]; picking one closes the dialog and hands its position to [onItemSelected]. */
    fun createListDialog(items: List<String>, onItemSelected: (Int) -> Unit, title: String?): Dialog =
        AlertDialog.Builder(VelratoAppBase.get().currentActivity!!)
            .setTitle(title)
            .setItems(items.toTypedArray()) { _, which -> onItemSelected(which) }
            .create()
}
