package velrato.android.virtuagym.domain.db.workoutplan

import velrato.android.activity_core.domain.db.activity.ActivityRepository
import velrato.android.activity_core.domain.model.activity.Activity
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.domain.UserDetails
import java.util.UUID
import javax.inject.Inject

/** Plans a workout into the diary: a plan instance from a day on, with each workout day's activities on its day. */
class WorkoutScheduler @Inject constructor(
    private val definitions: PlanDefinitionRepository,
    private val plans: WorkoutPlanRepository,
    private val activities: ActivityRepository,
    private val userDetails: UserDetails
) {

    /** Schedules workout [workoutId] from [start]'s day; returns the plan instance's id. */
    fun schedule(workoutId: Long, start: Timestamp): Long {
        // An unknown workout writes nothing and returns 0. AUTOINCREMENT ids start at 1, so 0
        // never names an instance.
        val definition = definitions.find(workoutId) ?: return 0
        val firstDay = start.startOfDay()
        // The end is the last day's end: a 3-day workout from Monday runs from Monday's start to
        // Wednesday's end.
        val instanceId = plans.schedule(workoutId, firstDay, firstDay.plusDays(definition.dayCount - 1).endOfDay())
        // Each workout day gets one session id, shared by all of that day's activities and
        // different from every other day's.
        val sessions = mutableMapOf<Int, String>()
        definitions.findDayActivities(workoutId).forEach { dayActivity ->
            val session = sessions.getOrPut(dayActivity.day) { UUID.randomUUID().toString() }
            // Day 0 is the first day. The activities are saved after the instance, so they can
            // carry its id as their plan id.
            activities.save(Activity(
                UUID.randomUUID().toString(), session, dayActivity.definitionId, firstDay.plusDays(dayActivity.day).millis,
                0, 0, 0.0, emptyList(), userDetails.getUserId(), dayActivity.title, instanceId, definition.name,
                order = dayActivity.order
            ))
        }
        return instanceId
    }
}
