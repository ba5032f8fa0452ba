/*
 * Reads the plan running on a given day from the workout plan repository, away from the main
 * thread.
 */
package velrato.android.virtuagym.presentation.widget.card.currentworkoutplan.model

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import velrato.android.common.data.unit.Timestamp
import velrato.android.virtuagym.domain.db.workoutplan.WorkoutPlanRepository
import velrato.android.virtuagym.presentation.screen.workout.history.model.WorkoutHistoryItem
import javax.inject.Inject

/** The workout plan running on a day, read from the local database. */
class CurrentWorkoutPlanModel @Inject constructor(private val repository: WorkoutPlanRepository) {
    /**
     * Suspends the caller while the repository is queried on the IO dispatcher, then resumes on
     * the caller's context with the repository's result, null included.
     */
    suspend fun loadItem(day: Timestamp): WorkoutHistoryItem? = withContext(Dispatchers.IO) { repository.findCurrent(day) }
}
