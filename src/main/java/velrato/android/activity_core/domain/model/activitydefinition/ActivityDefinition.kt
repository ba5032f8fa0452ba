package velrato.android.activity_core.domain.model.activitydefinition

import java.io.Serializable

/** An exercise of the library; the muscle groups are comma-separated names. */
data class ActivityDefinition(
    val id: Long,
    val name: String,
    val type: Type,
    val primaryMuscles: String?,
    val secondaryMuscles: String?
) : Serializable
