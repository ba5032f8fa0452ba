package velrato.android.virtuagym.presentation.screen.workout.editor.model

import java.io.Serializable

/** Which workout the editor opens, and the day it is to be scheduled on once created. */
class WorkoutEditorConstructionParameters(val planDefinitionLocalId: Long, val selectedDateInMillis: Long) : Serializable {
    /**
     * Another name for planDefinitionLocalId.
     */
    val workoutId: Long
        get() = planDefinitionLocalId
}
