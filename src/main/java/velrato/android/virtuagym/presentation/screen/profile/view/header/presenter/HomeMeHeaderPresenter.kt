/*
 * Feeds the Me header with the signed-in user and the unread notification count, and routes the
 * header's taps to the navigator. Attaching a view makes it load its profile at once. The unread
 * count is fetched only when calculateAmountOfUnreadNotifications is called.
 */
package velrato.android.virtuagym.presentation.screen.profile.view.header.presenter

import android.graphics.Bitmap
import rx.subscriptions.CompositeSubscription
import velrato.android.common.domain.UserDetails
import velrato.android.common.domain.model.club.ClubFeatures
import velrato.android.virtuagym.data.community.CommunityRepository
import velrato.android.virtuagym.presentation.navigation.Navigator
import velrato.android.virtuagym.presentation.screen.profile.UserProfileBus
import javax.inject.Inject

/** The "Me" header: the signed-in user, their PRO state and unread notifications. */
class HomeMeHeaderPresenter @Inject constructor(
    val clubFeatures: ClubFeatures,
    val userProfileBus: UserProfileBus,
    private val userDetails: UserDetails,
    private val repository: CommunityRepository,
    private val navigator: Navigator
) {

    interface View {
        fun loadProfile()
        fun setName(name: String)
        fun loadProfileImage(imageUrl: String?, placeholderResId: Int)
        fun setImage(bitmap: Bitmap)
        fun showProBadge()
        fun hideProBadge()
        fun showNotificationIcon()
        fun setAmountOfUnreadNotifications(amount: Int)
        fun showNotificationBadge()
        fun hideNotificationBadge()
        fun allowAccessToProfile()
        fun hideMyProfile()
    }

    val subscriptions = CompositeSubscription()

    /**
     * Null until a view is set; reading the view getter before then throws NullPointerException.
     */
    private var attachedView: View? = null

    /** The header, once set, loads the profile into itself. */
    var view: View
        get() = attachedView!!
        set(value) {
            attachedView = value
            // Runs on every assignment, so reattaching a view loads the profile again.
            value.loadProfile()
        }

    fun getCurrentUser(): UserDetails = userDetails

    fun calculateAmountOfUnreadNotifications() {
        // Counted synchronously on the caller's thread. For example, a count of 3 shows 3 and the
        // badge, while 0 shows 0 and hides the badge.
        val amount = repository.countUnreadNotifications()
        view.setAmountOfUnreadNotifications(amount)
        if (amount > 0) view.showNotificationBadge() else view.hideNotificationBadge()
    }

    /**
     * Both the picture and the card open the signed-in user's own profile.
     */
    fun onProfileImageClicked() = navigator.openUserProfile(userDetails.getUserId())

    fun onCardClicked() = navigator.openUserProfile(userDetails.getUserId())

    fun onNotificationIconClicked() = navigator.openNotifications()
}
