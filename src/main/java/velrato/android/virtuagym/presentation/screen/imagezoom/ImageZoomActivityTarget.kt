/*
 * Receives the bitmap for ImageZoomActivity: on success it puts the image in the activity's zoom
 * view, makes it zoomable, and hides the progress bar.
 */
package velrato.android.virtuagym.presentation.screen.imagezoom

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import velrato.android.common.extensions.gone
import kotlinx.android.synthetic.main.activity_image_zoom.*
import uk.co.senab.photoview.PhotoViewAttacher

class ImageZoomActivityTarget(private val activity : ImageZoomActivity) : Target{
    /**
     * The bitmap failed to load, so the progress bar stays visible.
     */
    override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
        // Do nothing
    }

    override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
        activity.zoom_image.setImageBitmap(bitmap)

        // Enables pinch-to-zoom on the loaded image
        PhotoViewAttacher(activity.zoom_image)

        // Runs only after a bitmap has loaded, so the spinner stays up until an image appears.
        activity.progress_bar.gone()
    }

    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
        // Do nothing
    }
}
