/*
 * Shows the current user's profile card on the home screen, with name, avatar, pro badge and
 * unread-notification badge. After injection, initView inflates the layout, sends avatar, card and
 * notification-icon clicks to the injected presenter, and registers this view as presenter.view.
 * loadProfile then pushes every update back through presenter.view, so it depends on initView
 * having run first. Card clickability is switched between allowAccessToProfile and hideMyProfile.
 * Newly picked profile images arrive through a bus subscription kept in the presenter's
 * subscriptions.
 */
package velrato.android.virtuagym.presentation.screen.profile.view.header.view

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View

import velrato.android.common.extensions.gone
import velrato.android.common.extensions.invisible
import velrato.android.common.extensions.visible
import velrato.android.common.presentation.image.loader.ImageLoader
import velrato.android.common.presentation.image.loader.ImageQualityPath
import velrato.android.common.presentation.widget.card.base.BaseCardView
import velrato.android.virtuagym.data.injection.Injector
import velrato.android.virtuagym.presentation.screen.profile.UserProfileBus
import velrato.android.virtuagym.presentation.screen.profile.view.header.presenter.HomeMeHeaderPresenter
import velrato.android.virtuagym.pro.base54.R
import imageloading.ProfileImageRequestFactory
import kotlinx.android.synthetic.main.widget_me_profile_header.view.*

import javax.inject.Inject

class HomeMeHeaderView(context: Context, attrs: AttributeSet) : BaseCardView(context, attrs), HomeMeHeaderPresenter.View {
    @Inject
    lateinit var presenter: HomeMeHeaderPresenter

    @Inject
    lateinit var imageLoader: ImageLoader

    override val isCardClickable: Boolean
        get() = true

    override fun injectDependencies() {
        // Must run before presenter or imageLoader is read, since reading a lateinit property
        // before it is set throws UninitializedPropertyAccessException.
        Injector.obtain(this).inject(this)
    }

    override fun initView() {
        contentView = View.inflate(context, R.layout.widget_me_profile_header, null)

        user_profile_image.setOnClickListener { presenter.onProfileImageClicked() }
        setCardClickListener { presenter.onCardClicked() }
        notification_icon.setOnClickListener { presenter.onNotificationIconClicked() }

        // Assigned after the listeners are set up; loadProfile works entirely through
        // presenter.view and needs this assignment done first.
        presenter.view = this
    }

    override fun setName(name: String) {
        username.text = name
    }

    override fun showProBadge() {
        pro_badge.visible()
        pro_circle.visible()
    }

    override fun setAmountOfUnreadNotifications(amount: Int) {
        // Shows the count as plain text, so 3 becomes "3"; whether the badge is visible is handled
        // separately by showNotificationBadge and hideNotificationBadge.
        notification_badge.text = amount.toString()
    }

    override fun loadProfileImage(imageUrl: String?, placeholderResId: Int) {
        // imageUrl may be null; the factory gets it together with the placeholder resource and the
        // 220x220 thumbnail quality, and the resulting request loads into the avatar view.
        ProfileImageRequestFactory.createRequest(imageLoader, imageUrl, ImageQualityPath.PROFILE_PICTURE_THUMB_220_220, placeholderResId)
            .into(user_profile_image)
    }

    override fun showNotificationIcon() {
        notification_icon.visible()
    }

    override fun hideProBadge() {
        // Uses invisible rather than gone, so the badge and circle keep their layout space,
        // whereas hideNotificationBadge removes notification_badge with gone.
        pro_badge.invisible()
        pro_circle.invisible()
    }

    override fun setImage(bitmap: Bitmap) {
        user_profile_image.setImageBitmap(bitmap)
    }

    override fun hideNotificationBadge() {
        notification_badge.gone()
    }

    override fun showNotificationBadge() {
        notification_badge.visible()
    }

    override fun loadProfile() {
        // When the people feature is locked for free users, the card click and the my_profile
        // section are removed; otherwise both are restored.
        if (presenter.clubFeatures.isPeopleFeatureLockedForFreeUsers) {
            presenter.view.hideMyProfile()
        } else {
            presenter.view.allowAccessToProfile()
        }

        presenter.view.setName(presenter.getCurrentUser().displayFirstname)
        // A null avatar URL from the user is passed straight on to loadProfileImage, with the
        // gender-neutral drawable as placeholder.
        presenter.view.loadProfileImage(presenter.getCurrentUser().getAvatarUrl(), R.drawable.ic_gender_neutral)

        // Load that user's notifications
        presenter.calculateAmountOfUnreadNotifications()

        presenter.view.showNotificationIcon()

        if (presenter.getCurrentUser().isPro()) {
            presenter.view.showProBadge()
        } else {
            presenter.view.hideProBadge()
        }

        // Each call to loadProfile adds one more subscription; the bus hands newly picked bitmaps
        // to setImage, which replaces the loaded avatar.
        presenter.subscriptions.add(
                presenter.userProfileBus.subscribe(
                        UserProfileBus.sNewProfileImagePickedObservable,
                        presenter.view::setImage
                )
        )
    }

    override fun allowAccessToProfile() {
        // The listener is set again because hideMyProfile removes it, so moving back from the
        // locked state has to restore it.
        setCardClickListener { presenter.onCardClicked() }
        my_profile.visible()
    }

    override fun hideMyProfile() {
        removeCardClickListener()
        my_profile.gone()
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
