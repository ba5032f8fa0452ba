/*
 * Binds a profile header item to its view: bind keeps the item and shows its name and avatar. The
 * view must be set before bind is called.
 */
package velrato.android.virtuagym.presentation.screen.profile.view.header.presenter

import android.graphics.Bitmap
import rx.subscriptions.CompositeSubscription
import velrato.android.common.domain.UserDetails
import velrato.android.virtuagym.presentation.screen.profile.UserProfileBus
import velrato.android.virtuagym.presentation.screen.profile.view.header.model.UserProfileHeaderItem
import javax.inject.Inject

/** A profile's header: the user's picture and name, and whether it is the signed-in user's own. */
class UserProfileHeaderPresenter @Inject constructor(val accountDetails: UserDetails, val userProfileBus: UserProfileBus) {

    interface View {
        fun showUser(name: String, avatar: String?)
        fun setImage(bitmap: Bitmap)
        fun setupForOwnProfile()
        fun setupForOtherProfile()
    }

    lateinit var view: View
    /**
     * Set by bind; reading it earlier throws.
     */
    lateinit var item: UserProfileHeaderItem
    val subscriptions = CompositeSubscription()

    fun bind(item: UserProfileHeaderItem) {
        // Stored before the view is updated, replacing any earlier item.
        this.item = item
        view.showUser(item.userDetails.name, item.userDetails.avatar)
    }
}
