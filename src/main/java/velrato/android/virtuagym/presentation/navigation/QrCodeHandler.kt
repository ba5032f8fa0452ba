/*
 * Converts a scanner's activity result into a deeplink. The action runs only when the returned
 * Completable is subscribed, and it opens something only for an OK result.
 */
package velrato.android.virtuagym.presentation.navigation

import android.app.Activity
import android.content.Intent
import android.net.Uri
import rx.Completable
import javax.inject.Inject

/** Opens what a scanned QR code links to (the scanner's result, request 5). */
class QrCodeHandler @Inject constructor(private val deeplinkHandler: DeeplinkHandler) {

    fun handleResult(@Suppress("UNUSED_PARAMETER") requestCode: Int, resultCode: Int, data: Intent?): Completable = Completable.fromAction {
        if (resultCode == Activity.RESULT_OK) {
            // If the data or the SCAN_RESULT extra is missing, it completes without doing
            // anything. The deeplink handler always gets null as its second argument.
            data?.getStringExtra("SCAN_RESULT")?.let { deeplinkHandler.handleDeeplink(Uri.parse(it), null) }
        }
    }
}
