/*
 * Creates and binds view holders for the user profile header entry in a delegate-based
 * RecyclerView list. Binding wires the header view to its presenter, hands the item to the
 * presenter, subscribes the view to newly picked profile images, and then picks the own-profile or
 * other-profile layout.
 */
package velrato.android.virtuagym.presentation.screen.profile.view.header.view

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import velrato.android.common.extensions.inflate
import velrato.android.common.presentation.adapter.ListItem
import velrato.android.common.presentation.adapter.ViewTypeDelegateAdapter
import velrato.android.virtuagym.presentation.screen.profile.UserProfileBus
import velrato.android.virtuagym.presentation.screen.profile.view.header.model.UserProfileHeaderItem
import velrato.android.virtuagym.pro.base54.R
import kotlinx.android.synthetic.main.view_holder_user_profile_header.view.*

class UserProfileHeaderItemDelegateAdapter : ViewTypeDelegateAdapter {
    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return UserProfileHeaderItemViewHolder(parent.inflate(R.layout.view_holder_user_profile_header))
    }

    // Both casts assume this adapter is paired only with its own holder and with
    // UserProfileHeaderItem; any other type throws ClassCastException.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: ListItem) {
        (holder as UserProfileHeaderItemViewHolder).let {
            val headerItem = item as UserProfileHeaderItem
            val headerView = it.itemView.user_profile_header
            // Set before bind, so anything the presenter sends to its view while binding reaches
            // this header.
            headerView.presenter.view = headerView
            headerView.presenter.bind(headerItem)
            // Runs on every bind, so rebinding a holder adds one more subscription each time.
            headerView.presenter.subscriptions.add(
                    headerView.presenter.userProfileBus.subscribe(
                            UserProfileBus.sNewProfileImagePickedObservable,
                            headerView::setImage
                    )
            )
            // Matching ids, such as 42 and 42, choose the own-profile setup; any other id chooses
            // the other-profile setup.
            if (headerView.presenter.item.userDetails.userId == headerView.presenter.accountDetails.getUserId()) {
                headerView.presenter.view.setupForOwnProfile()
            } else {
                headerView.presenter.view.setupForOtherProfile()
            }
        }
    }

}
