package velrato.android.common.presentation.widget.dialog.bluetooth

import android.app.Activity
import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import velrato.android.virtuagym.pro.base54.R

/** Asks to switch Bluetooth on (for a heart rate monitor) and opens the system's request when agreed. */
class RequestBluetoothEnabledDialog(private val activity: Activity) {

    fun show() {
        AlertDialog.Builder(activity)
            .setMessage(R.string.request_bluetooth_enabled)
            .setPositiveButton(R.string.yes) { _, _ ->
                val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                // Starts the system request only if some activity handles it. Otherwise Yes just
                // closes the dialog, without an ActivityNotFoundException.
                if (intent.resolveActivity(activity.packageManager) != null) activity.startActivity(intent)
            }
            .setNegativeButton(R.string.no, null)
            .show()
    }
}
