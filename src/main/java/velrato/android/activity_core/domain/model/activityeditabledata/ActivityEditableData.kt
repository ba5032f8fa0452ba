package velrato.android.activity_core.domain.model.activityeditabledata

import velrato.android.activity_core.domain.model.activity.Activity
import velrato.android.activity_core.domain.model.activity.set.SetType
import velrato.android.activity_core.domain.model.activity.set.StrengthSet
import velrato.android.activity_core.domain.model.activitydefinition.ActivityDefinition
import velrato.android.common.data.unit.Calories
import velrato.android.common.data.unit.Distance
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.data.unit.Velocity
import velrato.android.common.domain.conversion.Duration
import java.io.Serializable
import java.util.UUID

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
    val intervals: ActivityIntervals = ActivityIntervals(),
    loggedActivity: Activity? = null
) : Serializable {

    /** The logged activity the values belong to; a new one (local id 0) while it is not saved yet. */
    val activity: Activity = loggedActivity ?: Activity(UUID.randomUUID().toString(), "", activityDefinition.id,
        (flowConfig.timestamp ?: Timestamp.now()).millis, 0, 0, 0.0, sets)

    /** The same values with other [sets], for the same logged activity. */
    fun copy(sets: MutableList<StrengthSet>): ActivityEditableData = ActivityEditableData(activityDefinition, flowConfig, sets, setType,
        showWeight, duration, distance, speed, calories, defaultRest, personalNote, workoutNote, intervals, activity)

    /**
     * This follows the definition, not setType or the sets list, so a cardio definition answers
     * false here even if sets were added.
     */
    fun isStrength(): Boolean = activityDefinition.isStrength

    /**
     * setType is a plain var that starts as REPS, so this is false until it is switched. Switching
     * it leaves each StrengthSet's own type as it was.
     */
    fun isSecondsSetType(): Boolean = setType == SetType.SECONDS
}
