/*
 * Plans have a definition (name and thumbnail) and instances that schedule it between a start and
 * end date, stored in epoch seconds as millis / 1000. The reads join each non-deleted instance to
 * its definition and count the plan's activities with subqueries. Each row is mapped through
 * CurrentWorkoutPlanMapper, and the counts are then filled in. end and delete both change the
 * instance through update; delete only sets the flag that the reads filter on.
 */
package velrato.android.virtuagym.domain.db.workoutplan

import android.content.ContentValues
import android.database.Cursor
import velrato.android.activity_core.domain.db.activity.ActivityTable
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.domain.db.DatabaseHelper
import velrato.android.virtuagym.presentation.screen.workout.history.model.WorkoutHistoryItem
import velrato.android.virtuagym.presentation.widget.card.currentworkoutplan.model.CurrentWorkoutPlanMapper
import javax.inject.Inject
import javax.inject.Provider
import velrato.android.virtuagym.domain.db.workoutplan.WorkoutPlanTable as T

/** Reads and writes the workout plan definitions and their scheduled instances. */
class WorkoutPlanRepository @Inject constructor(
    private val database: DatabaseHelper,
    private val mapper: Provider<CurrentWorkoutPlanMapper>
) {

    /** Saves a plan definition and returns its local id. */
    fun saveDefinition(name: String, thumbnail: String?): Long =
        database.writableDatabase.insert(T.DEFINITION, null, ContentValues().apply {
            // Only the name and thumbnail are written; other definition columns are left unset.
            put(T.NAME, name)
            put(T.THUMBNAIL, thumbnail)
        })

    /** Schedules the definition from [start] to [end] and returns the plan instance's id. */
    fun schedule(definitionId: Long, start: Timestamp, end: Timestamp): Long =
        database.writableDatabase.insert(T.INSTANCE, null, ContentValues().apply {
            put(T.DEFINITION_ID, definitionId)
            // Dividing by 1000 drops the milliseconds, for example 1,700,000,000,999 ms becomes
            // 1,700,000,000 s.
            put(T.START_DATE, start.millis / 1000)
            put(T.END_DATE, end.millis / 1000)
        })

    /** Every scheduled plan, the latest start first, with its done and total exercises. */
    fun findAll(): List<WorkoutHistoryItem> = query("", emptyArray())

    /** The plan running on [day], the latest started one where several overlap. */
    fun findCurrent(day: Timestamp): WorkoutHistoryItem? =
        query("AND i.${T.START_DATE} <= ? AND i.${T.END_DATE} >= ?",
            arrayOf((day.endOfDay().millis / 1000).toString(), (day.startOfDay().millis / 1000).toString())).firstOrNull()

    /** Ends the plan instance at [endDate]. */
    fun end(planInstanceId: Long, endDate: Timestamp) {
        // Only the end date changes, so a plan ended before the day findCurrent is asked about no
        // longer counts as current.
        update(planInstanceId, ContentValues().apply { put(T.END_DATE, endDate.millis / 1000) })
    }

    fun delete(planInstanceId: Long) {
        // This is a soft delete: the instance row stays, and query's deleted = 0 hides it.
        update(planInstanceId, ContentValues().apply { put(T.DELETED, 1) })
    }

    private fun update(planInstanceId: Long, values: ContentValues) {
        database.writableDatabase.update(T.INSTANCE, values, "${T.ID} = ?", arrayOf(planInstanceId.toString()))
    }

    /**
     * condition must begin with AND, because it is appended after "i.deleted = 0"; the empty
     * string selects every instance. findCurrent passes the day's end and then its start, in
     * seconds, so any plan overlapping the day matches. Ties in start date are broken by the
     * higher instance id.
     */
    private fun query(condition: String, args: Array<String>): List<WorkoutHistoryItem> {
        val sql = "SELECT d.${T.ID} AS ${T.ID}, i.${T.ID} AS plan_inst_id, i.${T.START_DATE} AS ${T.START_DATE}, " +
            "i.${T.END_DATE} AS ${T.END_DATE}, d.${T.NAME} AS ${T.NAME}, d.${T.THUMBNAIL} AS ${T.THUMBNAIL}, " +
            "(SELECT COUNT(*) FROM ${ActivityTable.NAME} a WHERE a.${ActivityTable.PLAN_ID} = i.${T.ID} AND a.${ActivityTable.DELETED} = 0) AS total, " +
            "(SELECT COUNT(*) FROM ${ActivityTable.NAME} a WHERE a.${ActivityTable.PLAN_ID} = i.${T.ID} AND a.${ActivityTable.DELETED} = 0 " +
            "AND a.${ActivityTable.DONE} = 1) AS done " +
            "FROM ${T.INSTANCE} i JOIN ${T.DEFINITION} d ON d.${T.ID} = i.${T.DEFINITION_ID} " +
            "WHERE i.${T.DELETED} = 0 $condition ORDER BY i.${T.START_DATE} DESC, i.${T.ID} DESC"
        // A single mapper from the Provider is used for every row of this query.
        val rowMapper = mapper.get()
        return database.readableDatabase.rawQuery(sql, args).use { cursor ->
            generateSequence { if (cursor.moveToNext()) read(cursor, rowMapper) else null }.toList()
        }
    }

    /**
     * The cast throws if the mapper returns anything other than a WorkoutHistoryItem. The counts
     * are replaced from the subqueries: total counts the instance's non-deleted activities and
     * done those of them marked 1. For example, 10 activities, 1 of them deleted and 4 others
     * done, give total 9 and done 4.
     */
    private fun read(cursor: Cursor, rowMapper: CurrentWorkoutPlanMapper): WorkoutHistoryItem =
        (rowMapper.map(cursor) as WorkoutHistoryItem).copy(
            doneExerciseCount = cursor.getInt(cursor.getColumnIndexOrThrow("done")),
            exerciseCount = cursor.getInt(cursor.getColumnIndexOrThrow("total"))
        )
}
