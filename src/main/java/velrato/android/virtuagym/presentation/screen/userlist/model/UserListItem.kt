package velrato.android.virtuagym.presentation.screen.userlist.model

/** A user in a list of people (also the user search's answer, as JSON). */
data class UserListItem(val userId: Int, val name: String, val avatar: String? = null)
