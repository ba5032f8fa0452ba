package velrato.android.activity_core.domain.db.activity.operation

import rx.Single
import velrato.android.activity_core.domain.db.activity.ActivityRepository
import velrato.android.common.VelratoAppBase
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.domain.db.DatabaseHelper

/**
 * Deletes the exercises [activityDefinitionRemoteIds] from the days of the plan instance after [day]
 * (the plan's local id names it in the database; [dayIndex] and [planInstanceRemoteId] are the plan day
 * as the server knows it). Answers how many activities it deleted.
 */
class DeleteActivitiesByRemoteActivityIdAndPlanDayInFuture(
    private val activityDefinitionRemoteIds: List<Long>,
    val dayIndex: Int,
    private val planInstanceLocalId: Long,
    val planInstanceRemoteId: Long,
    private val day: Timestamp
) {
    fun execute(): Single<Int> = Single.fromCallable {
        // Builds its own repository on the app's DatabaseHelper each time it is subscribed.
        val repository = ActivityRepository(DatabaseHelper(VelratoAppBase.get()))
        // findByPlan already leaves deleted activities out, so they are neither deleted again nor
        // counted.
        val future = repository.findByPlan(planInstanceLocalId)
            .filter { it.timestamp > day.endOfDay().millis && it.definitionId in activityDefinitionRemoteIds }
        repository.delete(future.map { it.guid })
        // The count is of the activities found here, all of which delete() then marks.
        future.size
    }
}
