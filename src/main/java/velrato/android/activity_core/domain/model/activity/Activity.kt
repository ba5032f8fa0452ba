package velrato.android.activity_core.domain.model.activity

import velrato.android.activity_core.domain.model.activity.set.StrengthSet
import java.io.Serializable

/**
 * An activity as the user logged it in a training session, or planned it on a day of the diary
 * ([title], the workout plan [planId]/[planName] it belongs to, whether it is done).
 */
data class Activity(
    val guid: String,
    val sessionGuid: String,
    val definitionId: Long,
    val timestamp: Long,
    val durationSeconds: Int,
    val kcal: Int,
    val distanceMeters: Double,
    val sets: List<StrengthSet>,
    val userId: Long = 0,
    val title: String = "",
    val planId: Long? = null,
    val planName: String? = null,
    val isDone: Boolean = false,
    val order: Int = 0
) : Serializable
