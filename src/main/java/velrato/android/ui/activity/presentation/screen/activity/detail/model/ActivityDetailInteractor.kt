/*
 * Builds the editable state for the activity detail screens from either a logged activity or an
 * exercise definition, and writes edits back to the logged activity. load prefers the explicit
 * definition id, falls back to the logged activity's, and returns null when no definition is
 * found. History lists the other logged activities of that definition. Distance is held in
 * kilometres for editing and converted back to metres on save.
 */
package velrato.android.ui.activity.presentation.screen.activity.detail.model

import velrato.android.activity_core.domain.db.activity.ActivityRepository
import velrato.android.activity_core.domain.db.activitydefinition.ActivityDefinitionRepository
import velrato.android.activity_core.domain.model.activity.Activity
import velrato.android.activity_core.domain.model.activity.set.SetType
import velrato.android.activity_core.domain.model.activity.set.StrengthSet
import velrato.android.activity_core.domain.model.activitydefinition.ActivityDefinition
import velrato.android.activity_core.domain.model.activityeditabledata.ActivityEditableData
import velrato.android.activity_core.domain.model.activityeditabledata.ActivityFlowConfig
import velrato.android.activity_core.domain.model.activityinfo.ActivityInfo
import velrato.android.common.data.unit.Calories
import velrato.android.common.data.unit.Distance
import velrato.android.common.data.unit.DistanceUnit
import velrato.android.common.data.unit.Velocity
import velrato.android.common.data.unit.VelocityUnit
import velrato.android.common.data.unit.Weight
import velrato.android.common.domain.UserDetails
import velrato.android.common.domain.conversion.Duration
import javax.inject.Inject

/**
 * Loads what the activity screens show of a logged activity (local id) or an exercise of the library
 * (definition id): its editable data, what the video shows and the earlier times it was done.
 */
class ActivityDetailInteractor @Inject constructor(
    private val activityRepository: ActivityRepository,
    private val activityDefinitionRepository: ActivityDefinitionRepository,
    private val userDetails: UserDetails
) {

    class Result(val activityEditableData: ActivityEditableData, val activityInfo: ActivityInfo, val history: List<Activity>)

    /** Ids not above 0 stand for none; null when neither names an exercise in the database. */
    fun load(activityLocalId: Long, activityDefinitionRemoteId: Long, flowConfig: ActivityFlowConfig): Result? {
        /**
         * If no activity has that local id, the result is null, and the definition id then has to
         * come from activityDefinitionRemoteId.
         */
        val activity = if (activityLocalId > 0) activityRepository.findByLocalId(activityLocalId) else null
        val definitionId = if (activityDefinitionRemoteId > 0) activityDefinitionRemoteId else activity?.definitionId
        /**
         * The early return covers both cases: no usable id at all, and an id that findById does
         * not find.
         */
        val definition = definitionId?.let { activityDefinitionRepository.findById(it) } ?: return null
        /**
         * Leaves out the shown activity by local id. With no logged activity, every logged
         * activity of the definition stays in the history.
         */
        val history = activityRepository.findByDefinitionId(definition.id).filter { it.localId != activity?.localId }
        return Result(createEditableData(definition, activity, flowConfig), ActivityInfo(activity, definition), history)
    }

    /** Saves the edited sets, duration, calories and distance into the logged activity. */
    fun updateActivity(activityEditableData: ActivityEditableData) {
        val distance = activityEditableData.distance
        // Converts the distance to metres: 5 km gives 5000.0 and 3 miles gives 3 × 1609.344 =
        // 4828.032. When no calories are given, the stored kcal is kept.
        activityRepository.updateLoggedData(activityEditableData.activity.copy(
            sets = activityEditableData.sets.toList(),
            durationSeconds = activityEditableData.duration.toSeconds(),
            kcal = activityEditableData.calories?.value ?: activityEditableData.activity.kcal,
            distanceMeters = distance.value.toDouble() * if (distance.unit == DistanceUnit.MILES) METERS_PER_MILE else 1000.0
        ))
    }

    private fun createEditableData(definition: ActivityDefinition, activity: Activity?, flowConfig: ActivityFlowConfig): ActivityEditableData {
        // Logged sets are copied into a mutable list. A new strength exercise starts with 3 sets
        // of 10 reps at zero weight in the user's unit with 60 s rest, and any other new exercise
        // starts with no sets.
        val sets = activity?.sets?.toMutableList()
            ?: if (definition.isStrength) MutableList(DEFAULT_SET_COUNT) { StrengthSet(DEFAULT_REPS, Weight(0f, userDetails.weightUnit), SetType.REPS, DEFAULT_REST_SECONDS) } else mutableListOf()
        // setType follows the first set, or REPS if there are none. Distance in metres is divided
        // by 1000, so 2500.0 becomes 2.5 km. Speed is metres per second times 3.6, so 5000 m in
        // 1500 s gives 12 km/h, while no activity or zero seconds gives 0.
        return ActivityEditableData(
            activityDefinition = definition,
            loggedActivity = activity,
            flowConfig = flowConfig,
            sets = sets,
            setType = sets.firstOrNull()?.type ?: SetType.REPS,
            showWeight = definition.usesWeights || sets.any { it.weight.value > 0 },
            duration = Duration(activity?.durationSeconds ?: 0),
            distance = Distance((activity?.distanceMeters ?: 0.0).toFloat() / 1000, DistanceUnit.KM),
            calories = activity?.let { Calories(it.kcal) },
            speed = Velocity(if (activity != null && activity.durationSeconds > 0) (activity.distanceMeters * 3.6 / activity.durationSeconds).toFloat() else 0f, VelocityUnit.KMH),
            defaultRest = DEFAULT_REST_SECONDS
        )
    }

    private companion object {
        const val DEFAULT_SET_COUNT = 3
        const val DEFAULT_REPS = 10
        const val DEFAULT_REST_SECONDS = 60
        const val METERS_PER_MILE = 1609.344
    }
}
