package velrato.android.virtuagym.domain.db.workoutplan

/**
 * Workout plans: their definitions (name, image) and the plan instances that schedule a definition
 * from [START_DATE] to [END_DATE] (unix seconds). A plan's activities are in the activity table
 * with the instance's id as their plan id.
 */
object WorkoutPlanTable {
    const val DEFINITION = "plan_definition"
    const val INSTANCE = "plan_instance"
    const val ID = "_id"
    const val NAME = "name"
    const val THUMBNAIL = "thumbnail"
    const val DEFINITION_ID = "plan_def_id"
    const val START_DATE = "start_date"
    const val END_DATE = "end_date"
    const val DELETED = "deleted"

    val CREATE = listOf(
        "CREATE TABLE $DEFINITION ($ID INTEGER PRIMARY KEY AUTOINCREMENT, $NAME TEXT, $THUMBNAIL TEXT)",
        "CREATE TABLE $INSTANCE ($ID INTEGER PRIMARY KEY AUTOINCREMENT, $DEFINITION_ID INTEGER NOT NULL, " +
            "$START_DATE INTEGER NOT NULL, $END_DATE INTEGER NOT NULL, $DELETED INTEGER NOT NULL DEFAULT 0)"
    )
}
