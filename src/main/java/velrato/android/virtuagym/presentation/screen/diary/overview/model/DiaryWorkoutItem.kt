package velrato.android.virtuagym.presentation.screen.diary.overview.model

import velrato.android.activity_core.domain.model.activity.ActivityInstance

/** A workout plan's activities on one day. */
class DiaryWorkoutItem(val planId: Long, activities: List<ActivityInstance>) : DiaryItem(activities) {
    override val name: String
        get() = activities.first().planName ?: activities.first().name

    val activityCount: Int
        get() = activities.size
}
