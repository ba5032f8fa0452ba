package velrato.android.activity_core.domain.model.activityeditabledata

import velrato.android.activity_core.domain.model.activity.set.SetType
import velrato.android.activity_core.domain.model.activity.set.StrengthSet
import velrato.android.activity_core.domain.model.activitydefinition.ActivityDefinition
import velrato.android.common.data.unit.Calories
import velrato.android.common.data.unit.Distance
import velrato.android.common.data.unit.Velocity
import velrato.android.common.domain.conversion.Duration
import java.io.Serializable

/**
 * The editable values of one logged activity, handed between the activity screens in Intents:
 * strength sets, or the cardio duration, distance, speed and calories, plus the notes.
 * [showWeight] tells whether the sets carry a weight.
 */
class ActivityEditableData(
    val activityDefinition: ActivityDefinition,
    val flowConfig: ActivityFlowConfig,
    val sets: MutableList<StrengthSet> = mutableListOf(),
    var setType: SetType = SetType.REPS,
    val showWeight: Boolean = false,
    var duration: Duration = Duration(0),
    var distance: Distance,
    var speed: Velocity,
    var calories: Calories? = null,
    var defaultRest: Int? = null,
    var personalNote: String? = null,
    var workoutNote: String? = null,
    val intervals: ActivityIntervals = ActivityIntervals()
) : Serializable {

    fun isStrength(): Boolean = activityDefinition.isStrength

    fun isSecondsSetType(): Boolean = setType == SetType.SECONDS
}
