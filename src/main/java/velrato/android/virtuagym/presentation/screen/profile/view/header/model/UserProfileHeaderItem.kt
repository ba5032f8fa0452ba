package velrato.android.virtuagym.presentation.screen.profile.view.header.model

import velrato.android.common.presentation.adapter.ListItem

/** The top row of a user's profile. */
data class UserProfileHeaderItem(val userDetails: ProfileUser) : ListItem {

    /**
     * avatar may be null. Equality covers id, name and avatar.
     */
    data class ProfileUser(val userId: Long, val name: String, val avatar: String?)
}
