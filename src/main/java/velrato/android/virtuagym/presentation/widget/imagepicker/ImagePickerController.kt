/*
 * Starts the camera or gallery through a caller-supplied ActivityStarter, using request codes of
 * its own. When the caller passes the result back, it decodes the picture into a Bitmap and
 * reports either the picture or a cancellation to a Listener. canHandleRequest tells the caller
 * which results belong here.
 */
package velrato.android.virtuagym.presentation.widget.imagepicker

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.provider.MediaStore
import androidx.core.content.FileProvider
import velrato.android.logging.Logger
import java.io.File
import java.io.IOException
import javax.inject.Inject

/** Gets a picture from the system's camera or gallery app. */
class ImagePickerController @Inject constructor(private val context: Context) {

    /** The screen that starts the camera or gallery and gets its result back. */
    interface ActivityStarter {
        fun startActivityForResult(intent: Intent, requestCode: Int)
    }

    interface Listener {
        fun onImagePicked(bitmap: Bitmap)
        fun onImagePickCancelled()
    }

    /**
     * A fixed file in the cache directory, so each capture replaces the last one.
     */
    private val cameraFile: File
        get() = File(context.cacheDir, CAMERA_FILE_NAME)

    fun openCamera(starter: ActivityStarter) {
        // The authority must match a declared FileProvider, or getUriForFile throws. The flags let
        // the camera app write the photo to this URI.
        val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", cameraFile)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, uri)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        starter.startActivityForResult(intent, REQUEST_CAMERA)
    }

    fun openGallery(starter: ActivityStarter) {
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
        starter.startActivityForResult(intent, REQUEST_GALLERY)
    }

    fun canHandleRequest(requestCode: Int): Boolean = requestCode == REQUEST_CAMERA || requestCode == REQUEST_GALLERY

    /** Hands the picked picture to [listener]; a cancelled or unreadable pick counts as cancelled. */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?, listener: Listener) {
        // Each of these ends as null and so as a cancellation: a result other than RESULT_OK, a
        // missing URI, a stream that cannot be opened, or bytes that do not decode. IOExceptions
        // are logged first.
        val bitmap = if (resultCode != Activity.RESULT_OK) null else try {
            if (requestCode == REQUEST_CAMERA) {
                BitmapFactory.decodeFile(cameraFile.path)
            } else {
                data?.data?.let { uri -> context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) } }
            }
        } catch (e: IOException) {
            Logger.error(e)
            null
        }
        if (bitmap != null) listener.onImagePicked(bitmap) else listener.onImagePickCancelled()
    }

    private companion object {
        /**
         * The two codes differ so a result can be traced to the source that was started.
         */
        const val REQUEST_CAMERA = 7301
        const val REQUEST_GALLERY = 7302
        const val CAMERA_FILE_NAME = "image_picker_camera.jpg"
    }
}
