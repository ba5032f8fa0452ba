package velrato.android.virtuagym.presentation.screen.diary.overview.model

import velrato.android.activity_core.domain.model.activity.Activity

/**
 * A workout plan's activities on one day: the plan instance [planId], the day's zero-based [dayIndex] in
 * the plan, the [amountOfDays] the plan has activities on, the day's name and the plan's cover image.
 */
class DiaryWorkoutItem(
    val planId: Long,
    activities: List<Activity>,
    val dayIndex: Int = 0,
    val amountOfDays: Int = 1,
    val planDayName: String? = null,
    val thumbId: String? = null
) : DiaryItem(activities) {
    /**
     * Falls back to the first activity's own title when it carries no plan name.
     */
    override val name: String
        get() = activities.first().planName ?: activities.first().title

    val activityCount: Int
        get() = activities.size

    /** The plan instance has one id in the local database; it names it both ways. */
    val planInstanceLocalId: Long
        get() = planId

    val planInstanceRemoteId: Long
        get() = planId

    /**
     * Rebuilds the item with every field unchanged except the cover image, so the day, its index
     * and the plan's day count carry over.
     */
    fun copy(thumbId: String?): DiaryWorkoutItem = DiaryWorkoutItem(planId, activities, dayIndex, amountOfDays, planDayName, thumbId)
}
