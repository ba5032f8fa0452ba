package velrato.android.activity_core.domain.model.plandefinition

import java.io.Serializable

/**
 * A workout: its fields as the editor shows them ([goal] a goal id, [level] a Difficulty position, [privacy] a
 * Privacy position) and its number of days. [creatorId] is the user who made it.
 */
data class PlanDefinition(
    val localId: Long,
    val name: String,
    val description: String = "",
    val thumbnail: String? = null,
    val goal: Int = 0,
    val level: Int = 0,
    val daysPerWeek: Int = 1,
    val privacy: Int = 0,
    val dayCount: Int = 1,
    val durationMinutes: Int = 0,
    val creatorId: Long = 0
) : Serializable

/** An activity on day [day] (0-based) of a workout; [linkGroup] joins linked activities. */
data class PlanDayActivity(
    val localId: Long,
    val planDefinitionId: Long,
    val day: Int,
    val definitionId: Long,
    val order: Int,
    val linkGroup: Long?,
    val title: String
) : Serializable
