package velrato.android.common.domain.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import velrato.android.activity_core.domain.db.activity.ActivityTable
import velrato.android.activity_core.domain.db.activitydefinition.ActivityDefinitionTable
import velrato.android.features.vod.domain.db.VideoWorkoutTable
import javax.inject.Inject
import javax.inject.Singleton

/** The app's local database: one schema for everything the screens show and save. */
@Singleton
class DatabaseHelper @Inject constructor(context: Context) : SQLiteOpenHelper(context, NAME, null, VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        VideoWorkoutTable.CREATE.forEach { db.execSQL(it) }
        db.execSQL(ActivityDefinitionTable.CREATE)
        db.execSQL(ActivityTable.CREATE)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    private companion object {
        const val NAME = "velrato.db"
        const val VERSION = 1
    }
}
