package velrato.android.activity_core.domain.model.activitydefinition

import velrato.android.activity_core.domain.model.activityinstruction.ActivityInstruction
import velrato.android.common.domain.model.difficulty.Difficulty
import java.io.Serializable

/**
 * An exercise of the activity library. [met] is its metabolic equivalent, the energy it burns per
 * kilogram of body weight and hour, in kcal. The muscle groups are comma-separated names;
 * [equipment] names what the exercise needs and [isProOnly] marks exercises for PRO users;
 * [usesWeights] marks strength exercises done with a weight (their sets record one).
 */
class ActivityDefinition(
    val id: Long,
    val name: String,
    val type: Type,
    val difficulty: Difficulty,
    val imageUrl: String? = null,
    val hasDistanceAndSpeed: Boolean = false,
    val hasSetAmount: Boolean = true,
    val met: Float = 0f,
    val primaryMuscles: String? = null,
    val secondaryMuscles: String? = null,
    val instructions: List<ActivityInstruction> = emptyList(),
    val equipment: List<String> = emptyList(),
    val isProOnly: Boolean = false,
    val usesWeights: Boolean = false
) : Serializable {

    val isCardio: Boolean
        get() = type == Type.CARDIO

    val isStrength: Boolean
        get() = type == Type.STRENGTH
}
