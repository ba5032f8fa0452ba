/*
 * Runs the screen where a user writes a post, may attach an image, and picks who receives it. It
 * also acts as the view for ComposePostPresenter. onCreate injects dependencies and reads either
 * the intent extras or a shared text or image. It then copies the target into the presenter,
 * falling back to the user's own profile, and shows either a fixed group name or a "to" spinner.
 * Search screens report back through onActivityResult, which updates the presenter's target. The
 * send menu item uploads any selected image before posting, and an open progress dialog blocks
 * repeated sends.
 */
package velrato.android.virtuagym.presentation.screen.composepost.view

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter

import androidx.lifecycle.lifecycleScope

import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson

import velrato.android.common.VelratoAppBase
import velrato.android.common.data.analytics.AnalyticsEvent
import velrato.android.common.data.analytics.AnalyticsScreen
import velrato.android.common.extensions.applyBottomPaddingWhenToolbarIsTransparent
import velrato.android.common.extensions.gone
import velrato.android.common.extensions.makeTransparent
import velrato.android.common.extensions.visible
import velrato.android.common.presentation.base.BaseActivity
import velrato.android.common.presentation.image.loader.ImageLoader
import velrato.android.common.presentation.image.loader.ImageQualityPath
import velrato.android.common.presentation.keyboard.AdjustResizeKeyboardHelper
import velrato.android.logging.Logger
import velrato.android.virtuagym.data.injection.Injector
import velrato.android.virtuagym.presentation.base.FitnessBaseActivity
import velrato.android.virtuagym.presentation.screen.composepost.presenter.ComposePostPresenter
import velrato.android.virtuagym.presentation.screen.socialsearch._page.group.model.SearchGroupsItem
import velrato.android.virtuagym.presentation.screen.userlist.model.UserListItem
import velrato.android.virtuagym.presentation.widget.imagepicker.ImagePickerController
import velrato.android.virtuagym.pro.base54.R

import java.io.IOException

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_compose_post.*
import kotlinx.coroutines.CoroutineScope

class ComposePostActivity : FitnessBaseActivity(), ComposePostPresenter.View, ImagePickerController.ActivityStarter,
    ImagePickerController.Listener {

    /**
     * REQUEST_CODE_TO_SELECT is matched in onActivityResult. RESULT_ENTITY_TYPE_USER and
     * RESULT_ENTITY_TYPE_GROUP are compared against the result code itself rather than
     * Activity.RESULT_OK.
     */
    companion object {
        const val REQUEST_CODE_TO_SELECT = 8
        const val EXTRA_TYPE = "extra_type"
        const val EXTRA_ID = "extra_id"
        const val EXTRA_NAME = "extra_name"
        const val RESULT_EXTRA_ENTITY_TYPE = "result_extra_entity_type"
        const val RESULT_EXTRA_ENTITY_ID = "result_extra_entity_id"
        const val RESULT_ENTITY_TYPE_USER = 601
        const val RESULT_ENTITY_TYPE_GROUP = 602
    }

    @Inject
    lateinit var imagePickerController: ImagePickerController
    @Inject
    lateinit var imageLoader: ImageLoader
    @Inject
    lateinit var presenter: ComposePostPresenter
    @Inject
    lateinit var keyboardHelper: AdjustResizeKeyboardHelper

    /**
     * The type is read from EXTRA_TYPE as a Serializable and written back the same way by
     * setResultEntity.
     */
    enum class Type {
        OWN_USER,
        ANOTHER_USER,
        GROUP
    }

    lateinit var adapter: ArrayAdapter<String>
    var progressDialog: ProgressDialog? = null
    /**
     * Set only in onCreate, when sharing is enabled and the intent is ACTION_SEND with a non-null
     * MIME type. It is reported through isSharedIntent.
     */
    var sharedIntentReceived: Boolean = false
    /**
     * showImage sets this and hideImage or clearImage reset it; a non-null value makes sending
     * upload the image first.
     */
    private var selectedImage: Bitmap? = null
    /**
     * Serves as the adapter's backing list, so additions and removals followed by
     * notifyDataSetChanged show up in the spinner. initToSpinner replaces it with the resource
     * options.
     */
    var toOptions: MutableList<String> = mutableListOf()

    override fun getTargetName(): String {
        return intent.getStringExtra(EXTRA_NAME) ?: ""
    }

    override fun getEntityType(): Type {
        // A missing extra casts to null and falls back to OWN_USER.
        return intent.getSerializableExtra(EXTRA_TYPE) as Type? ?: Type.OWN_USER
    }

    override fun getEntityId(): Int {
        // A missing id gives 0, which onCreate treats as "post to own profile" because of its <= 0
        // check.
        return intent.getIntExtra(EXTRA_ID, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_compose_post)
        // Injection has to come before keyboardHelper, imageLoader and presenter are touched,
        // since lateinit fields throw until they are assigned.
        Injector.obtain(this).inject(this)
        keyboardHelper.attachTo(this)

        setSupportActionBar(toolbar)
        displayCancel(toolbar)
        supportActionBar!!.setTitle(R.string.social_post_title)
        toolbar.makeTransparent()
        scroll_view.applyBottomPaddingWhenToolbarIsTransparent(toolbar)

        setSystemUI(BaseActivity.SystemUiDisplayOptions.WHITE_STATUSBAR_LIGHT_TRANSPARENT_NAV)
        val builder = imageLoader.load(userDetails.getAvatarUrl(), ImageQualityPath.ACTIVITY_STREAM_THUMB_64_64)
        builder.circleCrop()
        builder.into(image)
        username.text = userDetails.getUserDisplayName()

        val action = intent.action
        val type = intent.type
        if (VelratoAppBase.get().isSharingEnabled() && Intent.ACTION_SEND == action && type != null) {
            sharedIntentReceived = true
            if ("text/plain" == type) {
                val text = intent.getStringExtra(Intent.EXTRA_TEXT)
                if (!text.isNullOrEmpty()) {
                    post.setText(text)
                }
            } else if (type.startsWith("image/")) {
                val imageUri: Uri? = intent.getParcelableExtra(Intent.EXTRA_STREAM)
                if (imageUri != null) {
                    try {
                        val bitmap = MediaStore.Images.Media.getBitmap(this.contentResolver, imageUri)
                        showImage(bitmap)
                    } catch (e: IOException) {
                        showUploadError()
                    }
                }
            }
        }

        camera_button.setOnClickListener { openCamera() }

        gallery_button.setOnClickListener { openGallery() }

        close_image.setOnClickListener { clearImage() }

        // The view must be assigned first, because the lines below read the entity type and name
        // back through presenter.view.
        presenter.view = this
        presenter.entityId = getEntityId()
        presenter.entityType = presenter.view.getEntityType()
        presenter.targetName = presenter.view.getTargetName()

        // Any non-positive id forces the own-user target. For example, GROUP with a missing
        // EXTRA_ID still becomes OWN_USER, with the user's own id and display name.
        if (presenter.entityId <= 0 || presenter.entityType == Type.OWN_USER) {
            presenter.entityType = Type.OWN_USER
            presenter.entityId = presenter.userDetails.getUserId().toInt()
            presenter.targetName = presenter.userDetails.getUserDisplayName()
        }

        // A group target shows a fixed name and the image picker with no spinner. Any other target
        // builds the spinner, and ANOTHER_USER then loads its target entry.
        if (presenter.entityType == Type.GROUP) {
            presenter.view.showTargetName(presenter.targetName)
            presenter.view.showImagePickHolder()
        } else {
            presenter.view.initToSpinner()
            if (presenter.entityType == Type.GROUP) {
                presenter.loadNewGroupTo()
            } else if (presenter.entityType == Type.ANOTHER_USER) {
                presenter.loadNewUserTo()
            }
        }
    }

    /**
     * New targets are inserted at index 0. Once the list holds more than four entries the item at
     * index 1 (the previously inserted target) is dropped, so at most one picked target sits ahead
     * of the three resource options. Example: three options plus a picked user gives four, and a
     * second pick (five) removes the first.
     */
    fun refreshToOptions() {
        if (toOptions.size > 4) {
            toOptions.removeAt(1)
        }
        adapter.notifyDataSetChanged()
        // Index 0 holds the newest inserted target, so this selects it.
        to_spinner.setSelection(0)
    }

    override fun addGroupOption(groupname: String) {
        // Depends on initToSpinner having created the adapter, since refreshToOptions calls
        // notifyDataSetChanged on it.
        toOptions.add(0, groupname)
        refreshToOptions()
    }

    override fun addUserOption(userName: String) {
        toOptions.add(0, userName)
        refreshToOptions()
    }

    override fun getSelectedImage(): Bitmap? {
        return selectedImage
    }

    override fun isSharedIntent(): Boolean {
        return sharedIntentReceived
    }

    override fun getSelectedPosition(): Int {
        return to_spinner.selectedItemPosition
    }

    override fun getPostText(): String {
        return post.text.toString()
    }

    /**
     * The result carries the enum as a Serializable extra together with the id, under RESULT_OK.
     */
    override fun setResultEntity(entityType: Type, entityId: Int) {
        val data = Intent()
        data.putExtra(RESULT_EXTRA_ENTITY_TYPE, entityType)
        data.putExtra(RESULT_EXTRA_ENTITY_ID, entityId)
        setResult(Activity.RESULT_OK, data)
    }

    override fun showTargetName(targetName: String) {
        to_text_view.visible()
        to_text_view.text = targetName
    }

    override fun showImagePickHolder() {
        image_pick_holder.visible()
    }

    override fun hideImagePickHolder() {
        image_pick_holder.gone()
    }

    /**
     * Storing the bitmap here lets the send path in onOptionsItemSelected find it through
     * getSelectedImage.
     */
    override fun showImage(bitmap: Bitmap) {
        image_holder.visible()
        post_image.setImageBitmap(bitmap)
        selectedImage = bitmap
    }

    override fun onImagePicked(bitmap: Bitmap) {
        showImage(bitmap)
    }

    override fun onImagePickCancelled() {}

    override fun hideImage() {
        image_holder.gone()
        selectedImage = null
    }

    override fun showUploadError() {
        Snackbar.make(post, R.string.upload_image_error, Snackbar.LENGTH_LONG).show()
    }

    override fun initToSpinner() {
        to_spinner.visible()
        // A restricted user gets a disabled spinner, but its options are still loaded below.
        if (userDetails.isPostingRestricted()) {
            to_spinner.isEnabled = false
        }

        // The adapter wraps this same list instance, which is why later edits to toOptions reach
        // the spinner.
        toOptions = resources.getStringArray(R.array.post_to_options).toMutableList()
        adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, toOptions)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        to_spinner.adapter = adapter

        to_spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // Spinner positions shift by one once a picked target has been inserted at index
                // 0, and presenter.isTargetInSpinner() decides which mapping applies. Example:
                // "search group" is position 1 without a picked target and position 2 with one.
                if (position == 0 && presenter.isTargetInSpinner()) {
                    // A picked target at index 0 shows the image picker only when it is a group.
                    if (presenter.entityType == Type.GROUP) {
                        presenter.view.showImagePickHolder()
                    } else {
                        presenter.view.hideImagePickHolder()
                    }
                } else if (position == 0 && !presenter.isTargetInSpinner() || position == 1 && presenter.isTargetInSpinner()) {
                    // The first resource option shows the image picker.
                    presenter.view.showImagePickHolder()
                } else if (position == 1 && !presenter.isTargetInSpinner() || position == 2 && presenter.isTargetInSpinner()) {
                    // Both search screens are opened from the selection itself, so their results
                    // arrive in onActivityResult.
                    presenter.navigator.navigateToGroupSearch(true)
                } else if (position == 2 && !presenter.isTargetInSpinner() || position == 3 && presenter.isTargetInSpinner()) {
                    presenter.navigator.navigateToUserSearch(true, true)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Null data resets the spinner to index 0. Non-null data with any result code other than
        // the two entity codes changes nothing.
        if (requestCode == REQUEST_CODE_TO_SELECT) {
            if (data != null) {
                when (resultCode) {
                    RESULT_ENTITY_TYPE_USER -> {
                        val userListItemAsJson = data.getStringExtra("extra_social_search_item")
                        // The search screen returns the chosen item as JSON under
                        // "extra_social_search_item". The presenter's target is replaced and then
                        // its spinner entry is loaded.
                        val userListItem = Gson().fromJson(userListItemAsJson, UserListItem::class.java)

                        presenter.entityType = Type.ANOTHER_USER
                        presenter.entityId = userListItem.userId
                        presenter.targetName = userListItem.name
                        presenter.loadNewUserTo()
                    }
                    RESULT_ENTITY_TYPE_GROUP -> {
                        val searchGroupsItemAsJson = data.getStringExtra("extra_social_search_item")
                        val searchGroupsItem = Gson().fromJson(searchGroupsItemAsJson, SearchGroupsItem::class.java)

                        presenter.entityType = Type.GROUP
                        presenter.entityId = searchGroupsItem.groupId
                        presenter.targetName = searchGroupsItem.name
                        presenter.loadNewGroupTo()
                    }
                }
            } else {
                to_spinner.setSelection(0)
            }
        } else if (imagePickerController.canHandleRequest(requestCode)) {
            imagePickerController.handleActivityResult(requestCode, resultCode, data, this)
            presenter.view.showImagePickHolder()
        }
    }

    override fun getCoroutineScope(): CoroutineScope = lifecycleScope

    override fun openCamera() {
        imagePickerController.openCamera(this)
    }

    override fun openGallery() {
        imagePickerController.openGallery(this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        toolbar.inflateMenu(R.menu.menu_compose)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // While the progress dialog is showing, a send has already started, so further send clicks
        // fall through to the superclass.
        val ignoreActionDueToMultipleSendClicks = progressDialog != null && progressDialog!!.isShowing
        return if (item.itemId == R.id.send && !ignoreActionDueToMultipleSendClicks) {
            // An empty post consumes the click without sending or tracking anything.
            if (post.text.isNullOrEmpty()) {
                return true
            }
            presenter.analyticsInteractor.trackEvent(AnalyticsEvent.ACTION_COMMUNITY_POST)
            val bitmap = presenter.view.getSelectedImage()
            // With an image attached, the upload runs first and the presenter continues in
            // onImageUploaded or onImageUploadFailed. If uploadImage or subscribe throws
            // immediately, the error is logged and shown, and the method returns before the
            // progress dialog appears.
            if (bitmap != null) {
                try {
                    presenter.imageUploadRequester.uploadImage(bitmap).subscribe(
                        { response -> presenter.onImageUploaded(response) },
                        { error -> presenter.onImageUploadFailed(error) }
                    )
                } catch (e: Throwable) {
                    Logger.error(e)
                    presenter.view.showUploadError()
                    return true
                }
            } else {
                presenter.sendPost()
            }
            // The dialog is shown after the request starts, and from then on it also serves as the
            // double-send guard.
            showProgress()
            hideKeyboard()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        presenter.analyticsInteractor.trackScreen(AnalyticsScreen.COMPOSE_POST)
    }

    override fun showProgress() {
        // The dialog is indeterminate. dismissProgress keeps the reference, but isShowing then
        // turns false, which releases the send guard.
        progressDialog = ProgressDialog.show(this, resources.getString(R.string.please_wait),
                resources.getString(R.string.social_sending_post), true)
    }

    override fun dismissProgress() {
        progressDialog?.dismiss()
    }

    override fun showSendError(message: String?) {
        // The message is appended after " Error: " to the localized error text.
        Snackbar.make(post, resources.getString(R.string.social_sending_post_error) + " Error: " + message, Snackbar.LENGTH_LONG)
                .show()
    }

    override fun hideKeyboard() {
        val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(post.windowToken, 0)
    }

    /**
     * Does the same work as hideImage: it hides the preview and drops the bitmap, so the next send
     * posts text only.
     */
    override fun clearImage() {
        image_holder.gone()
        selectedImage = null
    }
}
