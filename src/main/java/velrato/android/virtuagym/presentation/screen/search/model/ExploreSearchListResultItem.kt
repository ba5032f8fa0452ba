/*
 * Describes one row in the explore search results list. It packs the row's ids and two enum
 * ordinals into a single numeric item id. The nested enum maps each result kind to a technical
 * string, a display name resource and an analytics event name.
 */
package velrato.android.virtuagym.presentation.screen.search.model

import velrato.android.common.presentation.adapter.ListItem
import velrato.android.virtuagym.pro.base54.R

class ExploreSearchListResultItem(
    val headerType: ExploreSearchListHeaderItem.HeaderType,
    val itemType: ResultType,
    val recentSearchLocalId: Long?,
    val localId: Long?,
    val remoteId: Long?,
    val imageUrl: String,
    val title: String,
    val label: String,
    val subtitle: String,
    val isPro: Boolean,
) : ListItem {
    override fun getItemViewType() = 1

    /**
     * Rows of one kind are told apart by their local (else remote) id, recent rows by their stored id.
     */
    override fun getItemId() = (recentSearchLocalId ?: localId ?: remoteId ?: 0L) * 64 + headerType.ordinal * 8 + itemType.ordinal

    enum class ResultType(val technicalValue: String, val nameResId: Int, val analyticsEventType: String) {
        CLASS(technicalValue = "class", nameResId = R.string.class_single, analyticsEventType = "class"),
        VIDEO_WORKOUT_CLUB("video_workout_club", R.string.video_workout, analyticsEventType = "club_video"),
        VIDEO_WORKOUT_VOD(technicalValue = "video", nameResId = R.string.video, analyticsEventType = "vod_video"),
        ACTIVITY("activity", R.string.activity_single, analyticsEventType = "activity"),
        WORKOUT(technicalValue = "workout", nameResId = R.string.workout, analyticsEventType = "workout"),
        CHALLENGE(technicalValue = "challenge", nameResId = R.string.challenge, analyticsEventType = "challenge"),
        ;

        companion object
    }
}
