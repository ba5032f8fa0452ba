package velrato.android.virtuagym.presentation.screen.diary.overview.model

import velrato.android.activity_core.domain.model.activity.Activity

/** The activities of a day that belong to no workout plan, shown together; [thumbId] is their cover image. */
class DiarySingleActivitiesItem(activities: List<Activity>, val thumbId: String? = null) : DiaryItem(activities) {
    /**
     * Shows the first activity's title for the whole group; throws on an empty list.
     */
    override val name: String
        get() = activities.first().title

    /**
     * Keeps the same activities and only swaps the cover image.
     */
    fun copy(thumbId: String?): DiarySingleActivitiesItem = DiarySingleActivitiesItem(activities, thumbId)
}
