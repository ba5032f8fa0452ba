/*
 * Names the columns of the exercise library table and holds the SQL that creates it.
 * ActivityDefinitionRepository builds its queries from these constants.
 */
package velrato.android.activity_core.domain.db.activitydefinition

/** The exercises of the library. */
object ActivityDefinitionTable {
    const val NAME = "activity_definition"
    const val ID = "id"
    /**
     * The column is "name", written from and read into ActivityDefinition.name.
     */
    const val TITLE = "name"
    const val TYPE = "type"
    const val DIFFICULTY = "difficulty"
    const val PRIMARY_MUSCLES = "primary_muscles"
    const val SECONDARY_MUSCLES = "secondary_muscles"
    const val INSTRUCTIONS = "instructions"
    const val EQUIPMENT = "equipment"
    const val PRO_ONLY = "pro_only"
    const val HAS_DISTANCE = "has_distance"
    const val USES_WEIGHTS = "uses_weights"
    const val OWNER_ID = "owner_id"
    const val MET = "met"

    /**
     * ID is INTEGER PRIMARY KEY and so serves as the rowid. Instructions and equipment default to
     * '[]', so read always finds a JSON array to parse, while the muscle columns may be NULL.
     */
    const val CREATE = "CREATE TABLE $NAME ($ID INTEGER PRIMARY KEY, $TITLE TEXT NOT NULL, $TYPE TEXT NOT NULL, $DIFFICULTY TEXT NOT NULL, " +
        "$PRIMARY_MUSCLES TEXT, $SECONDARY_MUSCLES TEXT, $INSTRUCTIONS TEXT NOT NULL DEFAULT '[]', " +
        "$EQUIPMENT TEXT NOT NULL DEFAULT '[]', $PRO_ONLY INTEGER NOT NULL DEFAULT 0, " +
        "$HAS_DISTANCE INTEGER NOT NULL DEFAULT 0, $USES_WEIGHTS INTEGER NOT NULL DEFAULT 0, $OWNER_ID INTEGER NOT NULL DEFAULT 0, $MET REAL NOT NULL DEFAULT 0)"
}
