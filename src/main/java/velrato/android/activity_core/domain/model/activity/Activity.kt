package velrato.android.activity_core.domain.model.activity

import velrato.android.activity_core.domain.model.activity.set.StrengthSet
import java.io.Serializable

/** An activity as the user logged it in a training session. */
data class Activity(
    val guid: String,
    val sessionGuid: String,
    val definitionId: Long,
    val timestamp: Long,
    val durationSeconds: Int,
    val kcal: Int,
    val distanceMeters: Double,
    val sets: List<StrengthSet>
) : Serializable
