package velrato.android.activity_core.domain.db.activity

/**
 * The user's activities, logged in a training session or planned on a day of the diary; [SETS] holds
 * the strength sets as JSON. Activities of one workout plan share [PLAN_ID]; a deleted activity stays
 * with [DELETED] 1 until the server has it.
 */
object ActivityTable {
    const val NAME = "actinst"
    const val GUID = "guid"
    const val SESSION_GUID = "session_guid"
    const val DEFINITION_ID = "definition_id"
    const val TIMESTAMP = "timestamp"
    const val DURATION_SECONDS = "duration_seconds"
    const val KCAL = "kcal"
    const val DISTANCE_METERS = "distance_meters"
    const val SETS = "sets"
    const val USER_ID = "user_id"
    const val TITLE = "title"
    const val PLAN_ID = "plan_id"
    const val PLAN_NAME = "plan_name"
    const val DONE = "done"
    /**
     * Named sort_order because ORDER is an SQL keyword.
     */
    const val ORDER = "sort_order"
    const val DELETED = "deleted"
    /** The row id, read under this name. */
    const val LOCAL_ID = "local_id"

    /**
     * guid is the primary key, so save() replaces by guid and rowid is not part of SELECT *.
     * user_id, title, done, sort_order and deleted have defaults; plan_id and plan_name may be
     * NULL.
     */
    const val CREATE = "CREATE TABLE $NAME ($GUID TEXT PRIMARY KEY, $SESSION_GUID TEXT NOT NULL, " +
        "$DEFINITION_ID INTEGER NOT NULL, $TIMESTAMP INTEGER NOT NULL, $DURATION_SECONDS INTEGER NOT NULL, " +
        "$KCAL INTEGER NOT NULL, $DISTANCE_METERS REAL NOT NULL, $SETS TEXT NOT NULL, " +
        "$USER_ID INTEGER NOT NULL DEFAULT 0, $TITLE TEXT NOT NULL DEFAULT '', $PLAN_ID INTEGER, $PLAN_NAME TEXT, " +
        "$DONE INTEGER NOT NULL DEFAULT 0, $ORDER INTEGER NOT NULL DEFAULT 0, $DELETED INTEGER NOT NULL DEFAULT 0)"
}
