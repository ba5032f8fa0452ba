/*
 * Stores activities in one SQLite table, with the sets kept as Gson JSON and deletion kept as a
 * flag. Writes go through save, which replaces a whole row by guid, or through update, which
 * changes chosen columns row by row by guid. Reads go through query, which adds the DELETED = 0
 * condition and exposes the rowid as LOCAL_ID. read then turns each cursor row into an Activity.
 * findByQuery runs the caller's own SQL and skips both additions.
 */
package velrato.android.activity_core.domain.db.activity

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import velrato.android.activity_core.domain.model.activity.Activity
import velrato.android.activity_core.domain.model.activity.set.StrengthSet
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.domain.db.DatabaseHelper
import rx.Observable
import sqlbuilder.SqlQuery
import javax.inject.Inject

/** Reads and writes the user's logged and planned activities; deleted ones are left out of every read. */
class ActivityRepository @Inject constructor(private val database: DatabaseHelper) {

    /**
     * One Gson serves save, updateLoggedData and read, so the sets are written and read back with
     * the same JSON mapping.
     */
    private val gson = Gson()
    /**
     * The TypeToken keeps the element type List<StrengthSet> at runtime, which fromJson needs to
     * build StrengthSet objects rather than plain maps.
     */
    private val setListType = object : TypeToken<List<StrengthSet>>() {}.type

    /** Saves the activity (replacing the one with its guid) and returns its local id. */
    fun save(activity: Activity): Long {
        // DELETED is not put, so a replacing row takes its default of 0: saving an activity with
        // the guid of a deleted one brings it back.
        val values = ContentValues().apply {
            put(ActivityTable.GUID, activity.guid)
            put(ActivityTable.SESSION_GUID, activity.sessionGuid)
            put(ActivityTable.DEFINITION_ID, activity.definitionId)
            put(ActivityTable.TIMESTAMP, activity.timestamp)
            put(ActivityTable.DURATION_SECONDS, activity.durationSeconds)
            put(ActivityTable.KCAL, activity.kcal)
            put(ActivityTable.DISTANCE_METERS, activity.distanceMeters)
            put(ActivityTable.SETS, gson.toJson(activity.sets))
            put(ActivityTable.USER_ID, activity.userId)
            put(ActivityTable.TITLE, activity.title)
            put(ActivityTable.PLAN_ID, activity.planId)
            put(ActivityTable.PLAN_NAME, activity.planName)
            put(ActivityTable.DONE, if (activity.isDone) 1 else 0)
            put(ActivityTable.ORDER, activity.order)
        }
        // GUID is the primary key, so a second save with the same guid deletes the old row and
        // inserts this one, which can give it a new rowid. The result is -1 when the insert fails.
        return database.writableDatabase.insertWithOnConflict(ActivityTable.NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /** The activities logged in the training session [sessionGuid], in the order they were done. */
    fun findBySessionGuid(sessionGuid: String): List<Activity> =
        query("${ActivityTable.SESSION_GUID} = ?", arrayOf(sessionGuid), ActivityTable.TIMESTAMP)

    /** The user's activities between [from] and [to] (inclusive), by time and planned order. */
    fun findBetween(userId: Long, from: Timestamp, to: Timestamp): List<Activity> =
        query("${ActivityTable.USER_ID} = ? AND ${ActivityTable.TIMESTAMP} BETWEEN ? AND ?",
            arrayOf(userId.toString(), from.millis.toString(), to.millis.toString()),
            "${ActivityTable.TIMESTAMP}, ${ActivityTable.ORDER}, rowid")

    /** The activities [query] selects from the table (deleted ones included where it does not leave them out). */
    fun findByQuery(query: SqlQuery): Observable<List<Activity>> = Observable.fromCallable {
        // The raw query has no LOCAL_ID column unless its SQL selects one; without it, read leaves
        // localId at 0.
        database.readableDatabase.rawQuery(query.sql, query.args).use { cursor ->
            generateSequence { if (cursor.moveToNext()) read(cursor) else null }.toList()
        }
    }

    /**
     * Matches the rowid that query exposes as LOCAL_ID. A deleted activity yields null, because
     * query leaves it out.
     */
    fun findByLocalId(localId: Long): Activity? =
        query("rowid = ?", arrayOf(localId.toString()), ActivityTable.TIMESTAMP).firstOrNull()

    /** The activities of the plan instance [planId] on all its days. */
    fun findByPlan(planId: Long): List<Activity> =
        query("${ActivityTable.PLAN_ID} = ?", arrayOf(planId.toString()), "${ActivityTable.TIMESTAMP}, ${ActivityTable.ORDER}, rowid")

    /**
     * ORDER ranks activities that share a timestamp in findBetween and findByPlan.
     */
    fun setOrder(guid: String, order: Int) = update(listOf(guid), ContentValues().apply { put(ActivityTable.ORDER, order) })

    /** The activities of the exercise [definitionId], oldest first. */
    fun findByDefinitionId(definitionId: Long): List<Activity> =
        query("${ActivityTable.DEFINITION_ID} = ?", arrayOf(definitionId.toString()), ActivityTable.TIMESTAMP)

    /** Saves what was logged of the activity (sets, duration, calories, distance), keeping its local id. */
    fun updateLoggedData(activity: Activity) = update(listOf(activity.guid), ContentValues().apply {
        // Only these four columns change, through update rather than save, so the row keeps its
        // rowid and with it its local id.
        put(ActivityTable.SETS, gson.toJson(activity.sets))
        put(ActivityTable.DURATION_SECONDS, activity.durationSeconds)
        put(ActivityTable.KCAL, activity.kcal)
        put(ActivityTable.DISTANCE_METERS, activity.distanceMeters)
    })

    /**
     * Runs one UPDATE per guid. An empty list writes nothing, and an unknown guid changes no row.
     */
    fun setDone(guids: List<String>, done: Boolean) =
        update(guids, ContentValues().apply { put(ActivityTable.DONE, if (done) 1 else 0) })

    /**
     * TIMESTAMP holds the Timestamp's millis, the same unit the finders compare against.
     */
    fun moveTo(guid: String, timestamp: Timestamp) =
        update(listOf(guid), ContentValues().apply { put(ActivityTable.TIMESTAMP, timestamp.millis) })

    /**
     * Only flags the rows: they stay in the table, and query, and so every finder except
     * findByQuery, skips them.
     */
    fun delete(guids: List<String>) = update(guids, ContentValues().apply { put(ActivityTable.DELETED, 1) })

    /** Deletes the plan's activities of the user from [from] on, or on all days when [from] is null. */
    fun deletePlan(userId: Long, planId: Long, from: Timestamp?) {
        val values = ContentValues().apply { put(ActivityTable.DELETED, 1) }
        // There is no DELETED condition, so rows that are already deleted are matched again and
        // keep DELETED 1.
        val where = "${ActivityTable.USER_ID} = ? AND ${ActivityTable.PLAN_ID} = ? AND ${ActivityTable.TIMESTAMP} >= ?"
        // A null from becomes Long.MIN_VALUE, which every timestamp is at least, so the condition
        // then matches the plan on all days. From a given day's millis, the earlier days are kept.
        database.writableDatabase.update(ActivityTable.NAME, values, where,
            arrayOf(userId.toString(), planId.toString(), (from?.millis ?: Long.MIN_VALUE).toString()))
    }

    /**
     * Used by every partial write. It matches by guid alone, so deleted rows are changed too.
     */
    private fun update(guids: List<String>, values: ContentValues) {
        val db = database.writableDatabase
        guids.forEach { db.update(ActivityTable.NAME, values, "${ActivityTable.GUID} = ?", arrayOf(it)) }
    }

    /**
     * Every selection gets AND DELETED = 0 appended, so a selection that uses OR needs its own
     * parentheses to keep deleted rows out. The * does not include the rowid, hence the extra
     * aliased column.
     */
    private fun query(selection: String, args: Array<String>, orderBy: String): List<Activity> =
        database.readableDatabase.query(ActivityTable.NAME, arrayOf("rowid AS ${ActivityTable.LOCAL_ID}", "*"), "$selection AND ${ActivityTable.DELETED} = 0", args,
            null, null, orderBy).use { cursor ->
            generateSequence { if (cursor.moveToNext()) read(cursor) else null }.toList()
        }

    private fun read(cursor: Cursor): Activity {
        // getColumnIndexOrThrow fails on any missing column. LOCAL_ID is the exception: it is
        // looked up with getColumnIndex and read as 0 when absent.
        fun column(name: String) = cursor.getColumnIndexOrThrow(name)
        // PLAN_ID is the one nullable numeric column. isNull is checked first because getLong
        // alone does not tell NULL apart from 0.
        val planColumn = column(ActivityTable.PLAN_ID)
        // The sets are decoded from JSON with setListType, and DONE counts as true only when it is
        // 1.
        return Activity(
            cursor.getString(column(ActivityTable.GUID)),
            cursor.getString(column(ActivityTable.SESSION_GUID)),
            cursor.getLong(column(ActivityTable.DEFINITION_ID)),
            cursor.getLong(column(ActivityTable.TIMESTAMP)),
            cursor.getInt(column(ActivityTable.DURATION_SECONDS)),
            cursor.getInt(column(ActivityTable.KCAL)),
            cursor.getDouble(column(ActivityTable.DISTANCE_METERS)),
            gson.fromJson(cursor.getString(column(ActivityTable.SETS)), setListType),
            userId = cursor.getLong(column(ActivityTable.USER_ID)),
            title = cursor.getString(column(ActivityTable.TITLE)),
            planId = if (cursor.isNull(planColumn)) null else cursor.getLong(planColumn),
            planName = cursor.getString(column(ActivityTable.PLAN_NAME)),
            isDone = cursor.getInt(column(ActivityTable.DONE)) == 1,
            order = cursor.getInt(column(ActivityTable.ORDER)),
            localId = cursor.getColumnIndex(ActivityTable.LOCAL_ID).let { if (it < 0) 0 else cursor.getLong(it) }
        )
    }
}
