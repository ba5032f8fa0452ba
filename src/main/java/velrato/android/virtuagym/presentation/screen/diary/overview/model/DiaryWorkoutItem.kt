package velrato.android.virtuagym.presentation.screen.diary.overview.model

import velrato.android.activity_core.domain.model.activity.Activity

/** A workout plan's activities on one day. */
class DiaryWorkoutItem(val planId: Long, activities: List<Activity>) : DiaryItem(activities) {
    override val name: String
        get() = activities.first().planName ?: activities.first().title

    val activityCount: Int
        get() = activities.size
}
