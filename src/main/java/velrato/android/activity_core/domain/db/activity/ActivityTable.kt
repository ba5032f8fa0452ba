package velrato.android.activity_core.domain.db.activity

/** The activities the user logged; [SETS] holds the strength sets as JSON. */
object ActivityTable {
    const val NAME = "activity"
    const val GUID = "guid"
    const val SESSION_GUID = "session_guid"
    const val DEFINITION_ID = "definition_id"
    const val TIMESTAMP = "timestamp"
    const val DURATION_SECONDS = "duration_seconds"
    const val KCAL = "kcal"
    const val DISTANCE_METERS = "distance_meters"
    const val SETS = "sets"

    const val CREATE = "CREATE TABLE $NAME ($GUID TEXT PRIMARY KEY, $SESSION_GUID TEXT NOT NULL, " +
        "$DEFINITION_ID INTEGER NOT NULL, $TIMESTAMP INTEGER NOT NULL, $DURATION_SECONDS INTEGER NOT NULL, " +
        "$KCAL INTEGER NOT NULL, $DISTANCE_METERS REAL NOT NULL, $SETS TEXT NOT NULL)"
}
