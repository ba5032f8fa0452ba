package velrato.android.activity_core.domain.db.activity

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import velrato.android.activity_core.domain.model.activity.Activity
import velrato.android.activity_core.domain.model.activity.ActivityInstance
import velrato.android.activity_core.domain.model.activity.set.StrengthSet
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.domain.db.DatabaseHelper
import javax.inject.Inject

/**
 * Reads and writes the diary's activity instances ([ActivityTable]): as [ActivityInstance] for the
 * diary, as [Activity] with the logged values.
 */
class ActivityRepository @Inject constructor(private val database: DatabaseHelper) {

    private val gson = Gson()
    private val setListType = object : TypeToken<List<StrengthSet>>() {}.type

    /** Saves a new instance (as a sync or the log screens do) and returns its local id. */
    fun save(activity: ActivityInstance): Long =
        database.writableDatabase.insertOrThrow(ActivityTable.TABLE, null, ContentValues().apply {
            put(ActivityTable.USER_ID, activity.userId)
            put(ActivityTable.NAME, activity.name)
            put(ActivityTable.TIMESTAMP, activity.timestamp.millis)
            put(ActivityTable.PLAN_ID, activity.planId)
            put(ActivityTable.PLAN_NAME, activity.planName)
            put(ActivityTable.DONE, if (activity.isDone) 1 else 0)
            put(ActivityTable.ORDER, activity.order)
        })

    /** Saves a logged activity (replacing the one with its guid) and returns its local id. */
    fun save(activity: Activity): Long {
        val values = ContentValues().apply {
            put(ActivityTable.GUID, activity.guid)
            put(ActivityTable.SESSION_GUID, activity.sessionGuid)
            put(ActivityTable.DEFINITION_ID, activity.definitionId)
            put(ActivityTable.TIMESTAMP, activity.timestamp)
            put(ActivityTable.DURATION_SECONDS, activity.durationSeconds)
            put(ActivityTable.KCAL, activity.kcal)
            put(ActivityTable.DISTANCE_METERS, activity.distanceMeters)
            put(ActivityTable.SETS, gson.toJson(activity.sets))
        }
        return database.writableDatabase.insertWithOnConflict(ActivityTable.TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /** The user's activities that are not deleted between [from] and [to] (inclusive), in planned order. */
    fun findBetween(userId: Long, from: Timestamp, to: Timestamp): List<ActivityInstance> =
        query("${ActivityTable.USER_ID} = ? AND ${ActivityTable.TIMESTAMP} BETWEEN ? AND ? AND ${ActivityTable.DELETED} = 0",
            arrayOf(userId.toString(), from.millis.toString(), to.millis.toString()))

    fun findByLocalId(localId: Long): ActivityInstance? =
        query("${ActivityTable.LOCAL_ID} = ?", arrayOf(localId.toString())).firstOrNull()

    /** The logged values of the activity with [localId]. */
    fun findActivityByLocalId(localId: Long): Activity? =
        queryActivities("${ActivityTable.LOCAL_ID} = ?", arrayOf(localId.toString())).firstOrNull()

    /** The activities logged in the training session [sessionGuid], in the order they were done. */
    fun findBySessionGuid(sessionGuid: String): List<Activity> =
        queryActivities("${ActivityTable.SESSION_GUID} = ?", arrayOf(sessionGuid))

    /** The activities of the exercise [definitionId] that are not deleted, oldest first. */
    fun findByDefinitionId(definitionId: Long): List<Activity> =
        queryActivities("${ActivityTable.DEFINITION_ID} = ? AND ${ActivityTable.DELETED} = 0", arrayOf(definitionId.toString()))

    fun setDone(localIds: List<Long>, done: Boolean) =
        update(localIds, ContentValues().apply { put(ActivityTable.DONE, if (done) 1 else 0) })

    fun moveTo(localIds: List<Long>, timestamp: Timestamp) =
        update(localIds, ContentValues().apply { put(ActivityTable.TIMESTAMP, timestamp.millis) })

    fun delete(localIds: List<Long>) = update(localIds, ContentValues().apply { put(ActivityTable.DELETED, 1) })

    /** Deletes the plan's activities of the user from [from] on, or on all days when [from] is null. */
    fun deletePlan(userId: Long, planId: Long, from: Timestamp?) {
        val values = ContentValues().apply { put(ActivityTable.DELETED, 1) }
        val where = "${ActivityTable.USER_ID} = ? AND ${ActivityTable.PLAN_ID} = ? AND ${ActivityTable.TIMESTAMP} >= ?"
        database.writableDatabase.update(ActivityTable.TABLE, values, where,
            arrayOf(userId.toString(), planId.toString(), (from?.millis ?: Long.MIN_VALUE).toString()))
    }

    private fun update(localIds: List<Long>, values: ContentValues) {
        val db = database.writableDatabase
        localIds.forEach { db.update(ActivityTable.TABLE, values, "${ActivityTable.LOCAL_ID} = ?", arrayOf(it.toString())) }
    }

    private fun query(selection: String, args: Array<String>): List<ActivityInstance> =
        database.readableDatabase.query(ActivityTable.TABLE, null, selection, args, null, null,
            "${ActivityTable.TIMESTAMP}, ${ActivityTable.ORDER}").use { cursor ->
            generateSequence { if (cursor.moveToNext()) read(cursor) else null }.toList()
        }

    private fun queryActivities(selection: String, args: Array<String>): List<Activity> =
        database.readableDatabase.query(ActivityTable.TABLE, null, selection, args, null, null, ActivityTable.TIMESTAMP).use { cursor ->
            generateSequence { if (cursor.moveToNext()) readActivity(cursor) else null }.toList()
        }

    private fun read(cursor: Cursor): ActivityInstance {
        fun column(name: String) = cursor.getColumnIndexOrThrow(name)
        val planColumn = column(ActivityTable.PLAN_ID)
        return ActivityInstance(
            localId = cursor.getLong(column(ActivityTable.LOCAL_ID)),
            userId = cursor.getLong(column(ActivityTable.USER_ID)),
            name = cursor.getString(column(ActivityTable.NAME)),
            timestamp = Timestamp(cursor.getLong(column(ActivityTable.TIMESTAMP))),
            planId = if (cursor.isNull(planColumn)) null else cursor.getLong(planColumn),
            planName = cursor.getString(column(ActivityTable.PLAN_NAME)),
            isDone = cursor.getInt(column(ActivityTable.DONE)) == 1,
            order = cursor.getInt(column(ActivityTable.ORDER))
        )
    }

    private fun readActivity(cursor: Cursor): Activity {
        fun column(name: String) = cursor.getColumnIndexOrThrow(name)
        return Activity(
            cursor.getString(column(ActivityTable.GUID)) ?: "",
            cursor.getString(column(ActivityTable.SESSION_GUID)) ?: "",
            cursor.getLong(column(ActivityTable.DEFINITION_ID)),
            cursor.getLong(column(ActivityTable.TIMESTAMP)),
            cursor.getInt(column(ActivityTable.DURATION_SECONDS)),
            cursor.getInt(column(ActivityTable.KCAL)),
            cursor.getDouble(column(ActivityTable.DISTANCE_METERS)),
            gson.fromJson(cursor.getString(column(ActivityTable.SETS)), setListType),
            cursor.getLong(column(ActivityTable.LOCAL_ID))
        )
    }
}
