// Stand-in for the server's sync endpoint, which this app does not include: the local database is the only
// store, so a sync has nothing to send or fetch. Without a network connection it fails with an
// IOException, as the server's request would.
package velrato.android.virtuagym.data.sync

import android.content.Context
import android.net.ConnectivityManager
import java.io.IOException
import javax.inject.Inject

class SyncApi @Inject constructor(private val context: Context) {

    fun sync(type: String) {
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (connectivity.activeNetworkInfo?.isConnected != true) throw IOException("no network connection for $type")
    }
}
