package velrato.android.virtuagym.presentation.screen.workout.history.model

import velrato.android.common.data.unit.Timestamp
import java.io.Serializable

/** A scheduled workout plan: its definition [id], the plan instance [planInstanceId], its days and progress. */
data class WorkoutHistoryItem(
    val id: Long,
    val planInstanceId: Long,
    val startDate: Timestamp,
    val endDate: Timestamp,
    val title: String,
    val imageUrl: String?,
    val doneExerciseCount: Int,
    val exerciseCount: Int
) : Serializable
