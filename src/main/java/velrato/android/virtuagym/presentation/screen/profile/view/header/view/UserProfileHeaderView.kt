/*
 * Lays out a profile header and acts as the presenter's view. It shows the name and avatar, swaps
 * in a picked bitmap, and shows or hides the change-picture control for own and other profiles.
 * Injection in init makes the presenter and the image loader ready once the view is built.
 */
package velrato.android.virtuagym.presentation.screen.profile.view.header.view

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.widget.LinearLayout
import kotlinx.android.synthetic.main.view_user_profile_header.view.*
import velrato.android.common.extensions.gone
import velrato.android.common.extensions.visible
import velrato.android.common.presentation.image.loader.ImageLoader
import velrato.android.common.presentation.image.loader.ImageQualityPath
import velrato.android.virtuagym.data.injection.Injector
import velrato.android.virtuagym.presentation.screen.profile.view.header.presenter.UserProfileHeaderPresenter
import velrato.android.virtuagym.pro.base54.R
import imageloading.ProfileImageRequestFactory
import javax.inject.Inject

/** A profile's header: picture and name; the own profile invites to change the picture. */
class UserProfileHeaderView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs), UserProfileHeaderPresenter.View {

    @Inject
    lateinit var presenter: UserProfileHeaderPresenter

    @Inject
    lateinit var imageLoader: ImageLoader

    init {
        orientation = VERTICAL
        // Inflated before anything else, so synthetic properties such as profile_name find their
        // views.
        inflate(context, R.layout.view_user_profile_header, this)
        Injector.obtain(this).inject(this)
    }

    override fun showUser(name: String, avatar: String?) {
        profile_name.text = name
        // The avatar loads at the 220 thumbnail quality, with the gender-neutral drawable as its
        // placeholder.
        ProfileImageRequestFactory.createRequest(imageLoader, avatar, ImageQualityPath.PROFILE_PICTURE_THUMB_220_220, R.drawable.ic_gender_neutral)
            .into(profile_image)
    }

    override fun setImage(bitmap: Bitmap) {
        // Sets the bitmap directly, without going through the image loader.
        profile_image.setImageBitmap(bitmap)
    }

    override fun setupForOwnProfile() {
        change_picture.visible()
    }

    override fun setupForOtherProfile() {
        change_picture.gone()
    }
}
