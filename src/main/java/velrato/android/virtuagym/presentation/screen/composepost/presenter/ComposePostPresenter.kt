package velrato.android.virtuagym.presentation.screen.composepost.presenter

import android.graphics.Bitmap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import velrato.android.common.data.analytics.FirebaseAnalyticsInteractor
import velrato.android.common.domain.UserDetails
import velrato.android.logging.Logger
import velrato.android.virtuagym.data.community.CommunityRepository
import velrato.android.virtuagym.data.community.ImageUploadRequester
import velrato.android.virtuagym.data.community.ImageUploadResponse
import velrato.android.virtuagym.presentation.navigation.Navigator
import velrato.android.virtuagym.presentation.screen.composepost.view.ComposePostActivity.Type
import javax.inject.Inject

/**
 * Writes a community post to the own timeline, another user's wall or a group. A target picked in
 * the "to" spinner (or given by the caller) sits at its position 0 ahead of the fixed options.
 */
class ComposePostPresenter @Inject constructor(
    val userDetails: UserDetails,
    val navigator: Navigator,
    val analyticsInteractor: FirebaseAnalyticsInteractor,
    val imageUploadRequester: ImageUploadRequester,
    private val repository: CommunityRepository
) {

    interface View {
        fun getEntityType(): Type
        fun getEntityId(): Int
        fun getTargetName(): String
        fun getPostText(): String
        fun getSelectedImage(): Bitmap?
        fun getSelectedPosition(): Int
        fun isSharedIntent(): Boolean
        fun getCoroutineScope(): CoroutineScope
        fun initToSpinner()
        fun addUserOption(userName: String)
        fun addGroupOption(groupname: String)
        fun showTargetName(targetName: String)
        fun showImagePickHolder()
        fun hideImagePickHolder()
        fun openCamera()
        fun openGallery()
        fun showImage(bitmap: Bitmap)
        fun hideImage()
        fun clearImage()
        fun showProgress()
        fun dismissProgress()
        fun hideKeyboard()
        fun showUploadError()
        fun showSendError(message: String?)
        fun setResultEntity(entityType: Type, entityId: Int)
        fun finish()
    }

    lateinit var view: View
    lateinit var entityType: Type
    var entityId = 0
    var targetName = ""

    /** A picked target sits at the spinner's position 0, ahead of the fixed options. */
    private var targetInSpinner = false
    /**
     * Set once the image upload answers. It stays after a failed send, so sending again reuses the
     * uploaded image. Null posts without an image.
     */
    private var uploadedImageId: String? = null

    fun isTargetInSpinner(): Boolean = targetInSpinner

    /**
     * targetName must be set before this; the name becomes the spinner's position 0.
     */
    fun loadNewUserTo() {
        targetInSpinner = true
        view.addUserOption(targetName)
    }

    fun loadNewGroupTo() {
        targetInSpinner = true
        view.addGroupOption(targetName)
    }

    fun onImageUploaded(response: ImageUploadResponse) {
        // With an image, the post goes out only after its upload answered with an id.
        uploadedImageId = response.imageId
        sendPost()
    }

    fun onImageUploadFailed(error: Throwable) {
        Logger.error(error)
        view.dismissProgress()
        // After a failed upload no post is sent; the screen stays open.
        view.showUploadError()
    }

    /** Stores the post (with the uploaded image, if any) on the chosen target, then closes with it as result. */
    fun sendPost() {
        // The picked target is meant while the spinner shows it (position 0) or there is no spinner
        // (a group given by the caller); any other position posts to the own timeline.
        val toTarget = entityType != Type.OWN_USER && (!targetInSpinner || view.getSelectedPosition() == 0)
        val type = if (toTarget) entityType else Type.OWN_USER
        // The own timeline takes the signed-in user's id, given to the result as Int.
        val id = if (toTarget) entityId else userDetails.getUserId().toInt()
        val text = view.getPostText()
        // Text and image id are read before launching, so the post holds what was there at the
        // tap.
        val imageId = uploadedImageId
        view.getCoroutineScope().launch {
            try {
                // Only the database write leaves the main thread; the screen calls run back on the
                // scope's dispatcher.
                withContext(Dispatchers.IO) { repository.savePost(userDetails.getUserId(), type.name, id, text, imageId) }
                view.dismissProgress()
                // The caller learns where the post actually went, the own timeline when the
                // spinner moved off the target.
                view.setResultEntity(type, id)
                view.finish()
            } catch (e: Exception) {
                Logger.error(e)
                view.dismissProgress()
                // Any failure keeps the screen open with the message, so the post can be sent
                // again.
                view.showSendError(e.message)
            }
        }
    }
}
