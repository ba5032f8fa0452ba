/*
 * Two wrappers that defer PlanDefinitionRepository calls into Rx sources. One reads a workout's
 * day activities as a Single; the other saves one day activity as an Observable of the Long that
 * the save returns.
 */
package velrato.android.virtuagym.presentation.screen.workout.editor.model

import rx.Observable
import rx.Single
import velrato.android.activity_core.domain.model.plandefinition.PlanDayActivity
import velrato.android.virtuagym.domain.db.workoutplan.PlanDefinitionRepository
import javax.inject.Inject

/** Reads a workout's day activities. */
class WorkoutEditorRetrieveInteractor @Inject constructor(private val repository: PlanDefinitionRepository) {
    /**
     * Nothing is read until subscription, and the thread is whatever the subscriber chooses.
     */
    fun retrieveWorkout(planDefinitionLocalId: Long): Single<List<PlanDayActivity>> =
        Single.fromCallable { repository.findDayActivities(planDefinitionLocalId) }
}

/** Writes a day activity (its day, order and link) back. */
class WorkoutEditorActivityDataMapper @Inject constructor(private val repository: PlanDefinitionRepository) {
    /**
     * Each subscription performs the save again.
     */
    fun update(activity: PlanDayActivity): Observable<Long> = Observable.fromCallable { repository.saveDayActivity(activity) }
}
