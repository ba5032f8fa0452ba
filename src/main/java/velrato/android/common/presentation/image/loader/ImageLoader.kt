package velrato.android.common.presentation.image.loader

import android.content.Context
import android.net.Uri
import com.squareup.picasso.FittingRequestCreator
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import velrato.android.virtuagym.pro.base54.R
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Loads the images that the image server keeps by id. The server's base address is the setting
 * [KEY_IMAGE_SERVER_URL] in the [SETTINGS] preferences, by default R.string.image_server_url.
 */
@Singleton
class ImageLoader @Inject constructor(private val context: Context) {

    /**
     * This is built on first use, so making the loader costs nothing until an image is requested.
     * As a singleton, the app shares one Picasso instance.
     */
    private val picasso: Picasso by lazy { Picasso.Builder(context).build() }

    /** Without an image id the request loads nothing and shows just its placeholder. */
    fun load(imageId: String?, quality: ImageQualityPath): RequestCreator =
        FittingRequestCreator(picasso, imageId?.let { Uri.parse(url(it, quality)) })

    /** An image at a full address rather than on the image server. */
    fun loadUrl(url: String): RequestCreator = FittingRequestCreator(picasso, Uri.parse(url))

    private fun url(imageId: String, quality: ImageQualityPath): String {
        // The setting is read on every request, so a changed server address applies to the next
        // image loaded.
        val base = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE)
            .getString(KEY_IMAGE_SERVER_URL, null) ?: context.getString(R.string.image_server_url)
        // A trailing slash on the base is dropped so the address never holds "//". The result is
        // base, then the quality path, then the id.
        return "${base.trimEnd('/')}/${quality.path}/$imageId"
    }

    companion object {
        const val SETTINGS = "settings"
        const val KEY_IMAGE_SERVER_URL = "image_server_url"
    }
}
