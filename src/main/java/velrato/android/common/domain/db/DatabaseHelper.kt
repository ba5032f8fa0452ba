/*
 * Opens the app's single SQLite database and builds its whole schema in one pass. SQLiteOpenHelper
 * calls onCreate the first time the database is opened on a device. Each table object supplies
 * either one CREATE string or a list of statements, and list entries run in their order. As a
 * singleton, the helper is shared by every repository that injects it.
 */
package velrato.android.common.domain.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import velrato.android.coaching.domain.db.ClubMemberProductTable
import velrato.android.coaching.domain.db.CoachTable
import velrato.android.common.domain.db.bodymetric.BodyMetricTable
import velrato.android.common.domain.db.nutrition.NutritionPlanTable
import velrato.android.common.presentation.progress.detail.model.BodyMetricDefinitionTable
import velrato.android.activity_core.domain.db.activity.ActivityTable
import velrato.android.activity_core.domain.db.activitydefinition.ActivityDefinitionTable
import velrato.android.features.vod.domain.db.VideoWorkoutTable
import velrato.android.virtuagym.domain.db.workoutplan.WorkoutPlanTable
import velrato.android.virtuagym.data.schedule.ScheduleTable
import velrato.android.virtuagym.data.community.CommunityTable
import velrato.android.virtuagym.presentation.screen.search.model.RecentSearchInteractor
import velrato.android.virtuagym.data.challenge.ChallengeTable
import velrato.android.features.habits.domain.db.HabitTable
import javax.inject.Inject
import javax.inject.Singleton

/** The app's local database: one schema for everything the screens show and save. */
@Singleton
class DatabaseHelper @Inject constructor(context: Context) : SQLiteOpenHelper(context, NAME, null, VERSION) {

    /**
     * Runs only while no database file exists yet; statements changed afterwards don't reach
     * devices that already have the file.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(BodyMetricTable.CREATE)
        db.execSQL(BodyMetricDefinitionTable.CREATE)
        db.execSQL(NutritionPlanTable.CREATE)
        // These tables supply lists of statements, each executed in list order.
        CoachTable.CREATE.forEach { db.execSQL(it) }
        ClubMemberProductTable.CREATE.forEach { db.execSQL(it) }
        VideoWorkoutTable.CREATE.forEach { db.execSQL(it) }
        db.execSQL(ActivityDefinitionTable.CREATE)
        db.execSQL(ActivityTable.CREATE)
        WorkoutPlanTable.CREATE.forEach { db.execSQL(it) }
        ScheduleTable.CREATE.forEach { db.execSQL(it) }
        CommunityTable.CREATE.forEach { db.execSQL(it) }
        db.execSQL(RecentSearchInteractor.CREATE)
        ChallengeTable.CREATE.forEach { db.execSQL(it) }
        HabitTable.CREATE.forEach { db.execSQL(it) }
    }

    /**
     * Called when the stored version is lower than VERSION; it changes nothing in the existing
     * schema.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    private companion object {
        /**
         * The file name of the single database holding all these tables.
         */
        const val NAME = "velrato.db"
        /**
         * SQLiteOpenHelper compares this with the version stored in the file to choose between
         * onCreate, onUpgrade and onDowngrade.
         */
        const val VERSION = 1
    }
}
