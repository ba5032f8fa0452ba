package velrato.android.virtuagym.data.community

import android.graphics.Bitmap
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.io.ByteArrayOutputStream
import javax.inject.Inject

/** The image server's answer to an upload: the id the image is kept under. */
class ImageUploadResponse(val imageId: String)

/** Uploads a picture (as JPEG) to the image server, off the main thread; the answer comes on the main thread. */
class ImageUploadRequester @Inject constructor(private val api: CommunityApi) {

    /**
     * fromCallable defers the work until subscription, so both the compression and the upload run
     * on the io scheduler. Nothing happens without a subscriber.
     */
    fun uploadImage(bitmap: Bitmap): Observable<ImageUploadResponse> =
        Observable.fromCallable {
            val jpeg = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, it) }.toByteArray()
            ImageUploadResponse(api.uploadImage(jpeg))
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    private companion object {
        // JPEG quality on the 0–100 scale that Bitmap.compress takes.
        const val JPEG_QUALITY = 85
    }
}
