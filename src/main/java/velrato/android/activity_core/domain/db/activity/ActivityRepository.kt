package velrato.android.activity_core.domain.db.activity

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import velrato.android.activity_core.domain.model.activity.Activity
import velrato.android.activity_core.domain.model.activity.set.StrengthSet
import velrato.android.common.domain.db.DatabaseHelper
import javax.inject.Inject

/** Reads and writes the activities the user logged. */
class ActivityRepository @Inject constructor(private val database: DatabaseHelper) {

    private val gson = Gson()
    private val setListType = object : TypeToken<List<StrengthSet>>() {}.type

    fun save(activity: Activity) {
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
        database.writableDatabase.insertWithOnConflict(ActivityTable.NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /** The activities logged in the training session [sessionGuid], in the order they were done. */
    fun findBySessionGuid(sessionGuid: String): List<Activity> =
        database.readableDatabase.query(
            ActivityTable.NAME, null, "${ActivityTable.SESSION_GUID} = ?", arrayOf(sessionGuid),
            null, null, ActivityTable.TIMESTAMP
        ).use { cursor ->
            val activities = ArrayList<Activity>()
            while (cursor.moveToNext()) {
                activities += Activity(
                    cursor.getString(cursor.getColumnIndexOrThrow(ActivityTable.GUID)),
                    cursor.getString(cursor.getColumnIndexOrThrow(ActivityTable.SESSION_GUID)),
                    cursor.getLong(cursor.getColumnIndexOrThrow(ActivityTable.DEFINITION_ID)),
                    cursor.getLong(cursor.getColumnIndexOrThrow(ActivityTable.TIMESTAMP)),
                    cursor.getInt(cursor.getColumnIndexOrThrow(ActivityTable.DURATION_SECONDS)),
                    cursor.getInt(cursor.getColumnIndexOrThrow(ActivityTable.KCAL)),
                    cursor.getDouble(cursor.getColumnIndexOrThrow(ActivityTable.DISTANCE_METERS)),
                    gson.fromJson(cursor.getString(cursor.getColumnIndexOrThrow(ActivityTable.SETS)), setListType)
                )
            }
            activities
        }
}
