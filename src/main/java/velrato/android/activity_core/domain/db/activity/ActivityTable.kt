package velrato.android.activity_core.domain.db.activity

/**
 * The diary's activity instances ("actinst"): one row per activity planned or logged on a day. Rows of
 * one workout plan share [PLAN_ID]; a deleted row stays with [DELETED] 1 until the server has it. A row
 * logged in a training session also holds its [GUID], [SESSION_GUID], exercise ([DEFINITION_ID]), the
 * logged values and the strength sets as JSON ([SETS]).
 */
object ActivityTable {
    const val TABLE = "actinst"
    const val LOCAL_ID = "_id"
    const val USER_ID = "user_id"
    const val NAME = "name"
    const val TIMESTAMP = "timestamp"
    const val PLAN_ID = "plan_id"
    const val PLAN_NAME = "plan_name"
    const val DONE = "done"
    const val ORDER = "sort_order"
    const val DELETED = "deleted"
    const val GUID = "guid"
    const val SESSION_GUID = "session_guid"
    const val DEFINITION_ID = "definition_id"
    const val DURATION_SECONDS = "duration_seconds"
    const val KCAL = "kcal"
    const val DISTANCE_METERS = "distance_meters"
    const val SETS = "sets"

    const val CREATE = "CREATE TABLE $TABLE ($LOCAL_ID INTEGER PRIMARY KEY AUTOINCREMENT, $USER_ID INTEGER NOT NULL DEFAULT 0, " +
        "$NAME TEXT NOT NULL DEFAULT '', $TIMESTAMP INTEGER NOT NULL, $PLAN_ID INTEGER, $PLAN_NAME TEXT, " +
        "$DONE INTEGER NOT NULL DEFAULT 0, $ORDER INTEGER NOT NULL DEFAULT 0, $DELETED INTEGER NOT NULL DEFAULT 0, " +
        "$GUID TEXT UNIQUE, $SESSION_GUID TEXT, $DEFINITION_ID INTEGER NOT NULL DEFAULT 0, " +
        "$DURATION_SECONDS INTEGER NOT NULL DEFAULT 0, $KCAL INTEGER NOT NULL DEFAULT 0, " +
        "$DISTANCE_METERS REAL NOT NULL DEFAULT 0, $SETS TEXT NOT NULL DEFAULT '[]')"
}
