package imageloading

import androidx.annotation.DrawableRes
import com.squareup.picasso.RequestCreator
import velrato.android.common.presentation.image.loader.ImageLoader
import velrato.android.common.presentation.image.loader.ImageQualityPath

/** A profile picture request: centre-cropped, with [placeholder] while loading and when it cannot load. */
object ProfileImageRequestFactory {

    /**
     * fit() sizes the picture to the view, which centerCrop needs. It waits until the view has
     * been measured.
     */
    fun createRequest(imageLoader: ImageLoader, imageId: String?, quality: ImageQualityPath, @DrawableRes placeholder: Int): RequestCreator =
        imageLoader.load(imageId, quality).fit().centerCrop().placeholder(placeholder).error(placeholder)
}
