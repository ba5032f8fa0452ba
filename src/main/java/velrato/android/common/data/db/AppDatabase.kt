package velrato.android.common.data.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import velrato.android.activity_core.domain.db.activity.ActivityTable
import javax.inject.Inject
import javax.inject.Singleton

/** The app's one local database; each table's class holds its own schema. */
@Singleton
class AppDatabase @Inject constructor(context: Context) : SQLiteOpenHelper(context, NAME, null, VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(ActivityTable.CREATE)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    companion object {
        const val NAME = "velrato.db"
        const val VERSION = 1
    }
}
