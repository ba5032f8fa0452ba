package velrato.android.libraries.bluetooth

import android.app.Activity

/** Scans for Bluetooth devices on behalf of [activity]; the scale's settings screen creates it lazily and never uses it. */
class BluetoothDeviceScanner(private val activity: Activity)
