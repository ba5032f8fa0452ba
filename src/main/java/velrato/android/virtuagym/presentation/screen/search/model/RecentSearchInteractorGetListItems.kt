/*
 * Builds the recent-searches section of the explore search list: a RECENT header, one result row
 * per stored recent search, then a clear control. With no recent searches it returns an empty
 * list.
 */
package velrato.android.virtuagym.presentation.screen.search.model

import velrato.android.common.presentation.adapter.ListItem
import velrato.android.virtuagym.pro.base54.R

suspend fun RecentSearchInteractor.getListItems(): List<ListItem> {
    val listItems = mutableListOf<ListItem>()
    val recentSearchItems = getRecentSearchItems()
    if (recentSearchItems.isNotEmpty()) {
        val recentHeader =
            ExploreSearchListHeaderItem(
                resourceRetriever.getString(R.string.recent),
                null,
                false,
                ExploreSearchListHeaderItem.HeaderType.RECENT,
            )
        listItems.add(recentHeader)
        val recentItems =
            recentSearchItems.map { recentSearchItem ->
                ExploreSearchListResultItem(
                    headerType = ExploreSearchListHeaderItem.HeaderType.RECENT,
                    itemType = recentSearchItem.resultType,
                    recentSearchLocalId = recentSearchItem.recentSearchLocalId,
                    localId = recentSearchItem.localId,
                    remoteId = recentSearchItem.remoteId,
                    imageUrl = recentSearchItem.imageUrl,
                    title = recentSearchItem.title,
                    label = "",
                    subtitle = resourceRetriever.getString(recentSearchItem.resultType.nameResId),
                    isPro = recentSearchItem.isPro,
                )
            }
        listItems.addAll(recentItems)
        // This is added after the rows, so the clear control always ends the section.
        val clearRecentControl = ExploreSearchListClearRecentItem()
        listItems.add(clearRecentControl)
    }
    return listItems
}
