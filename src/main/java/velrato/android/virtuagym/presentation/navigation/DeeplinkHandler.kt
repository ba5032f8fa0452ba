package velrato.android.virtuagym.presentation.navigation

import android.content.Intent
import android.net.Uri
import java.io.Serializable
import velrato.android.common.VelratoAppBase
import javax.inject.Inject

/** Opens a link into the app (a notification's, a scanned code's) in the screen that takes it; web links in the browser. */
class DeeplinkHandler @Inject constructor() {

    /**
     * With no screen in front, the link is dropped.
     */
    fun handleDeeplink(uri: Uri, extra: Any?) {
        val activity = VelratoAppBase.get().currentActivity ?: return
        // The app's own screens get the first chance at the link.
        val intent = Intent(Intent.ACTION_VIEW, uri).setPackage(activity.packageName)
        (extra as? Serializable)?.let { intent.putExtra("extra_deeplink_data", it) }
        // When none of the app's screens takes the link, only http and https go on to any app,
        // such as a browser. Other schemes stop here.
        if (intent.resolveActivity(activity.packageManager) == null) {
            if (uri.scheme != "http" && uri.scheme != "https") return
            intent.setPackage(null)
        }
        activity.startActivity(intent)
    }
}
