package velrato.android.common.data.network

import android.content.Context
import android.net.ConnectivityManager
import javax.inject.Inject

/** Tells whether the device is connected to a network now. */
class NetworkDetector @Inject constructor(private val context: Context) {

    fun isNetworkAvailable(): Boolean {
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network this is null, which counts as not connected, as does a network
        // that is still connecting.
        return connectivity.activeNetworkInfo?.isConnected == true
    }
}
