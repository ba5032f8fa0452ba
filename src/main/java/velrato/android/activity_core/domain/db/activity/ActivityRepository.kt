package velrato.android.activity_core.domain.db.activity

import android.content.ContentValues
import android.database.Cursor
import velrato.android.activity_core.domain.model.activity.ActivityInstance
import velrato.android.common.data.db.AppDatabase
import velrato.android.common.data.unit.Timestamp
import javax.inject.Inject

/** Reads and writes the diary's activity instances ([ActivityTable]). */
class ActivityRepository @Inject constructor(private val database: AppDatabase) {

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

    /** The user's activities that are not deleted between [from] and [to] (inclusive), in planned order. */
    fun findBetween(userId: Long, from: Timestamp, to: Timestamp): List<ActivityInstance> =
        query("${ActivityTable.USER_ID} = ? AND ${ActivityTable.TIMESTAMP} BETWEEN ? AND ? AND ${ActivityTable.DELETED} = 0",
            arrayOf(userId.toString(), from.millis.toString(), to.millis.toString()))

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
            "${ActivityTable.TIMESTAMP}, ${ActivityTable.ORDER}, ${ActivityTable.LOCAL_ID}").use { cursor ->
            generateSequence { if (cursor.moveToNext()) read(cursor) else null }.toList()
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
}
