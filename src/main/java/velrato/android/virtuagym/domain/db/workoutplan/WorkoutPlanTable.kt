package velrato.android.virtuagym.domain.db.workoutplan

/**
 * Workout plans: their definitions (name, image, the editor's fields), the definitions' day activities
 * ([DAY_ACTIVITY]: an activity definition on day [DAY], activities sharing a [LINK_GROUP] are linked), the
 * workout collections the browser shows, and the plan instances that schedule a definition
 * from [START_DATE] to [END_DATE] (unix seconds). A plan's activities are in the activity table
 * with the instance's id as their plan id.
 */
object WorkoutPlanTable {
    /**
     * The definition table holds what a workout is; the instance table holds when one is
     * scheduled. Several instances can share one definition.
     */
    const val DEFINITION = "plan_definition"
    const val INSTANCE = "plan_instance"
    const val ID = "_id"
    const val NAME = "name"
    const val THUMBNAIL = "thumbnail"
    /**
     * Day activities, collection items and instances all point at a definition's [ID] through this
     * column.
     */
    const val DEFINITION_ID = "plan_def_id"
    const val START_DATE = "start_date"
    const val END_DATE = "end_date"
    /**
     * Definitions and instances both carry this flag; rows start at 0, so a row counts as live
     * until it is marked.
     */
    const val DELETED = "deleted"
    const val DESCRIPTION = "description"
    const val GOAL = "goal"
    const val LEVEL = "level"
    const val DAYS_PER_WEEK = "days_per_week"
    const val PRIVACY = "privacy"
    const val DAY_COUNT = "day_count"
    const val DURATION_MINUTES = "duration_minutes"
    const val CREATOR_ID = "creator_id"
    const val DAY_ACTIVITY = "plan_day_activity"
    const val DAY = "day"
    /**
     * This is an activity definition's id, unlike [DEFINITION_ID], which is a plan definition's.
     * The two are easy to swap in a query.
     */
    const val ACTIVITY_DEFINITION_ID = "definition_id"
    const val ORDER = "sort_order"
    /**
     * Left null on an activity that is linked to no other.
     */
    const val LINK_GROUP = "link_group"
    const val COLLECTION = "plan_collection"
    const val COLLECTION_ITEM = "plan_collection_item"
    const val COLLECTION_ID = "collection_id"
    const val TITLE = "title"

    /**
     * No FOREIGN KEY clauses appear here, so the schema itself never checks the links between
     * these tables.
     */
    val CREATE = listOf(
        "CREATE TABLE $DEFINITION ($ID INTEGER PRIMARY KEY AUTOINCREMENT, $NAME TEXT, $THUMBNAIL TEXT, " +
            "$DESCRIPTION TEXT NOT NULL DEFAULT '', $GOAL INTEGER NOT NULL DEFAULT 0, $LEVEL INTEGER NOT NULL DEFAULT 0, " +
            "$DAYS_PER_WEEK INTEGER NOT NULL DEFAULT 1, $PRIVACY INTEGER NOT NULL DEFAULT 0, $DAY_COUNT INTEGER NOT NULL DEFAULT 1, " +
            "$DURATION_MINUTES INTEGER NOT NULL DEFAULT 0, $CREATOR_ID INTEGER NOT NULL DEFAULT 0, $DELETED INTEGER NOT NULL DEFAULT 0)",
        "CREATE TABLE $DAY_ACTIVITY ($ID INTEGER PRIMARY KEY AUTOINCREMENT, $DEFINITION_ID INTEGER NOT NULL, $DAY INTEGER NOT NULL, " +
            "$ACTIVITY_DEFINITION_ID INTEGER NOT NULL, $ORDER INTEGER NOT NULL DEFAULT 0, $LINK_GROUP INTEGER)",
        "CREATE TABLE $COLLECTION ($ID INTEGER PRIMARY KEY AUTOINCREMENT, $TITLE TEXT NOT NULL)",
        "CREATE TABLE $COLLECTION_ITEM ($COLLECTION_ID INTEGER NOT NULL, $DEFINITION_ID INTEGER NOT NULL, $ORDER INTEGER NOT NULL DEFAULT 0)",
        "CREATE TABLE $INSTANCE ($ID INTEGER PRIMARY KEY AUTOINCREMENT, $DEFINITION_ID INTEGER NOT NULL, " +
            "$START_DATE INTEGER NOT NULL, $END_DATE INTEGER NOT NULL, $DELETED INTEGER NOT NULL DEFAULT 0)"
    )
}
