package velrato.android.virtuagym.presentation.screen.search.model

import velrato.android.common.presentation.adapter.ListItem

/**
 * The title row of a section of the explore search list; [actionText] is its "load more" control,
 * shown while [isActionVisible] (the section holds more results than it shows).
 */
class ExploreSearchListHeaderItem(
    val title: String,
    val actionText: String?,
    val isActionVisible: Boolean,
    val headerType: HeaderType,
) : ListItem {
    /**
     * Must equal this row's index in the adapter's delegate list.
     */
    override fun getItemViewType() = 0

    /**
     * Gives -100 to -94 for the seven headers, apart from the clear-recent row's -1, so stable ids
     * stay distinct.
     */
    override fun getItemId() = headerType.ordinal.toLong() - 100

    /** The recent searches, then one section per kind of result. */
    enum class HeaderType { RECENT, CLASSES, VIDEO_WORKOUTS_CLUB, VIDEO_WORKOUTS_VOD, ACTIVITIES, WORKOUTS, CHALLENGES }
}

/** The "clear recent searches" row below the recent searches. */
class ExploreSearchListClearRecentItem : ListItem {
    /**
     * Index of the clear-recent delegate in the adapter.
     */
    override fun getItemViewType() = 2

    /**
     * At most one such row is shown, so a fixed id is enough.
     */
    override fun getItemId() = -1L
}

/** A result the user opened from the search, kept in the local database as a recent search. */
class RecentSearchItem(
    val recentSearchLocalId: Long?,
    val resultType: ExploreSearchListResultItem.ResultType,
    val localId: Long?,
    val remoteId: Long?,
    val imageUrl: String,
    val title: String,
    val isPro: Boolean,
)

/** The search as it stands: the query (null or blank: none yet) and its results by kind. */
class SearchState(val query: String?, val results: Map<ExploreSearchListResultItem.ResultType, List<ExploreSearchListResultItem>>)
