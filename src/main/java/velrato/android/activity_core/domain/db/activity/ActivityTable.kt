package velrato.android.activity_core.domain.db.activity

/**
 * The diary's activity instances ("actinst"): one row per activity planned or logged on a day. Rows of
 * one workout plan share [PLAN_ID]; a deleted row stays with [DELETED] 1 until the server has it.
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

    const val CREATE = "CREATE TABLE $TABLE ($LOCAL_ID INTEGER PRIMARY KEY AUTOINCREMENT, $USER_ID INTEGER NOT NULL, " +
        "$NAME TEXT NOT NULL, $TIMESTAMP INTEGER NOT NULL, $PLAN_ID INTEGER, $PLAN_NAME TEXT, " +
        "$DONE INTEGER NOT NULL DEFAULT 0, $ORDER INTEGER NOT NULL DEFAULT 0, $DELETED INTEGER NOT NULL DEFAULT 0)"
}
