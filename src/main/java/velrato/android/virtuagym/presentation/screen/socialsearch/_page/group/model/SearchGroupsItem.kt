package velrato.android.virtuagym.presentation.screen.socialsearch._page.group.model

/** A group found by the group search (its answer, as JSON). */
data class SearchGroupsItem(val groupId: Int, val name: String)
