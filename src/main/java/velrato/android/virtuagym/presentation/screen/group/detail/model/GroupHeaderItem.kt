package velrato.android.virtuagym.presentation.screen.group.detail.model

import velrato.android.common.presentation.adapter.ListItem

/**
 * The top of a group's page: its description and members. [memberCount] counts the members other
 * than the user; [members] are those whose pictures are known.
 */
data class GroupHeaderItem(
    val description: String?,
    val isMember: Boolean,
    val memberCount: Int,
    val members: List<GroupMember>
) : ListItem

/** A group member as the group's member list gives it (its field named as the server does). */
data class GroupMember(val user_avatar: String?)
