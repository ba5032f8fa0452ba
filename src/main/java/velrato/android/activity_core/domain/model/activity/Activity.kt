package velrato.android.activity_core.domain.model.activity

import velrato.android.activity_core.domain.model.activity.set.StrengthSet
import java.io.Serializable

/** An activity as the user logged it in a training session; [localId] is its row in the diary's table. */
data class Activity(
    val guid: String,
    val sessionGuid: String,
    val definitionId: Long,
    val timestamp: Long,
    val durationSeconds: Int,
    val kcal: Int,
    val distanceMeters: Double,
    val sets: List<StrengthSet>,
    val localId: Long = 0
) : Serializable
