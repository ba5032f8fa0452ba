/*
 * Keeps the exercise library in one SQLite table and turns its rows into ActivityDefinition
 * objects. Enums are stored by name, instructions and equipment as Gson JSON arrays, and muscles
 * as comma-separated text. read reverses the mapping that save applies, and search,
 * getMuscleGroups and getEquipment rely on these formats to filter and list. search builds its
 * WHERE clause and its argument list side by side, so each condition's ? marks and values stay in
 * step.
 */
package velrato.android.activity_core.domain.db.activitydefinition

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import velrato.android.activity_core.domain.model.activityinstruction.ActivityInstruction
import velrato.android.activity_core.domain.model.activitydefinition.ActivityDefinition
import velrato.android.activity_core.domain.model.activitydefinition.Type
import velrato.android.common.domain.db.DatabaseHelper
import velrato.android.common.domain.model.difficulty.Difficulty
import javax.inject.Inject

/** Reads and writes the exercises of the library. */
class ActivityDefinitionRepository @Inject constructor(private val database: DatabaseHelper) {

    /**
     * Shared by save, search and read, so equipment is encoded the same way when it is written and
     * when it is matched.
     */
    private val gson = Gson()
    /**
     * Type tokens keep the list element types at runtime so that fromJson can build them.
     */
    private val instructionListType = object : TypeToken<List<ActivityInstruction>>() {}.type
    private val stringListType = object : TypeToken<List<String>>() {}.type

    /**
     * ID is the primary key, so saving a definition with an existing id replaces that row.
     */
    fun save(definition: ActivityDefinition) {
        val values = ContentValues().apply {
            put(ActivityDefinitionTable.ID, definition.id)
            put(ActivityDefinitionTable.TITLE, definition.name)
            // Enums are stored by name and read back with valueOf, so renaming a Type or
            // Difficulty constant makes read throw for rows saved earlier.
            put(ActivityDefinitionTable.TYPE, definition.type.name)
            put(ActivityDefinitionTable.DIFFICULTY, definition.difficulty.name)
            // Stored as given. search and getMuscleGroups expect the names to be separated by
            // commas, each optionally followed by a space.
            put(ActivityDefinitionTable.PRIMARY_MUSCLES, definition.primaryMuscles)
            put(ActivityDefinitionTable.SECONDARY_MUSCLES, definition.secondaryMuscles)
            put(ActivityDefinitionTable.INSTRUCTIONS, gson.toJson(definition.instructions))
            // Equipment is stored as a JSON array such as ["Bar","Mat"], and search matches one
            // quoted element inside it.
            put(ActivityDefinitionTable.EQUIPMENT, gson.toJson(definition.equipment))
            put(ActivityDefinitionTable.PRO_ONLY, if (definition.isProOnly) 1 else 0)
            put(ActivityDefinitionTable.HAS_DISTANCE, if (definition.hasDistanceAndSpeed) 1 else 0)
            put(ActivityDefinitionTable.USES_WEIGHTS, if (definition.usesWeights) 1 else 0)
            put(ActivityDefinitionTable.OWNER_ID, definition.ownerId)
            put(ActivityDefinitionTable.MET, definition.met)
        }
        database.writableDatabase.insertWithOnConflict(ActivityDefinitionTable.NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /**
     * Returns null when no row has the id. At most one row can match, since ID is the primary key.
     */
    fun findById(id: Long): ActivityDefinition? =
        database.readableDatabase.query(
            ActivityDefinitionTable.NAME, null, "${ActivityDefinitionTable.ID} = ?", arrayOf(id.toString()), null, null, null
        ).use { cursor -> if (cursor.moveToFirst()) read(cursor) else null }

    /**
     * One page of the exercises, by name, whose name holds [query], whose primary muscles include
     * [muscleGroup], that need [equipment] and have one of [levels]; each null or empty condition is left out.
     */
    fun search(query: String?, muscleGroup: String?, equipment: String?, levels: List<Difficulty>, cardioOnly: Boolean, offset: Int, limit: Int): List<ActivityDefinition> {
        // Starts with a condition that is always true, so the AND join stays valid even when no
        // filter applies.
        val where = mutableListOf("1 = 1")
        val args = mutableListOf<String>()
        if (!query.isNullOrBlank()) {
            where += "${ActivityDefinitionTable.TITLE} LIKE ?"
            // The trimmed query is wrapped in % on both sides, so "press" matches "Bench Press"
            // wherever it occurs. SQLite LIKE ignores ASCII case.
            args += "%${query.trim()}%"
        }
        // Example: "Chest, Triceps" becomes ",Chest,Triceps," and matches "%,Triceps,%". "Tri"
        // matches nothing, because the commas around it force a whole name.
        if (muscleGroup != null) {
            where += "(',' || REPLACE(${ActivityDefinitionTable.PRIMARY_MUSCLES}, ', ', ',') || ',') LIKE ?"
            args += "%,$muscleGroup,%"
        }
        if (equipment != null) {
            where += "${ActivityDefinitionTable.EQUIPMENT} LIKE ?"
            // gson.toJson("Bar") gives "Bar" with its quotes, so the pattern %"Bar"% finds the
            // element Bar in the stored array but not Barbell.
            args += "%${gson.toJson(equipment)}%"
        }
        if (levels.isNotEmpty()) {
            where += "${ActivityDefinitionTable.DIFFICULTY} IN (${levels.joinToString { "?" }})"
            // Example: two levels give IN (?, ?) and add their two names, in the same order.
            args += levels.map { it.name }
        }
        if (cardioOnly) {
            where += "${ActivityDefinitionTable.TYPE} = ?"
            args += Type.CARDIO.name
        }
        // Limit and offset are added last, and in this order, because their ? marks come last in
        // the SQL, after every filter's marks.
        args += limit.toString()
        args += offset.toString()
        // Ordering by name and then id gives equal names a fixed order, so pages taken by offset
        // neither repeat nor skip rows.
        val sql = "SELECT * FROM ${ActivityDefinitionTable.NAME} WHERE ${where.joinToString(" AND ")} " +
            "ORDER BY ${ActivityDefinitionTable.TITLE}, ${ActivityDefinitionTable.ID} LIMIT ? OFFSET ?"
        return database.readableDatabase.rawQuery(sql, args.toTypedArray()).use { cursor ->
            generateSequence { if (cursor.moveToNext()) read(cursor) else null }.toList()
        }
    }

    /** The primary muscle groups of the library's exercises, by name. */
    fun getMuscleGroups(): List<String> =
        readColumn(ActivityDefinitionTable.PRIMARY_MUSCLES).flatMap { it.split(",") }.map { it.trim() }.filter { it.isNotEmpty() }.distinct().sorted()

    /** The equipment the library's exercises need, by name. */
    fun getEquipment(): List<String> =
        readColumn(ActivityDefinitionTable.EQUIPMENT).flatMap { gson.fromJson<List<String>>(it, stringListType) }.distinct().sorted()

    /**
     * The column is pasted into the SQL as text, so it must be one of the table's column
     * constants. DISTINCT removes only equal raw values, so the callers split the values and
     * deduplicate again.
     */
    private fun readColumn(column: String): List<String> =
        database.readableDatabase.rawQuery("SELECT DISTINCT $column FROM ${ActivityDefinitionTable.NAME} WHERE $column IS NOT NULL", null).use { cursor ->
            generateSequence { if (cursor.moveToNext()) cursor.getString(0) else null }.toList()
        }

    /**
     * Looks up every column by name, so it works with any SELECT that returns all of them, as
     * SELECT * does. A missing column throws.
     */
    private fun read(cursor: Cursor): ActivityDefinition =
        ActivityDefinition(
            cursor.getLong(cursor.getColumnIndexOrThrow(ActivityDefinitionTable.ID)),
            cursor.getString(cursor.getColumnIndexOrThrow(ActivityDefinitionTable.TITLE)),
            Type.valueOf(cursor.getString(cursor.getColumnIndexOrThrow(ActivityDefinitionTable.TYPE))),
            Difficulty.valueOf(cursor.getString(cursor.getColumnIndexOrThrow(ActivityDefinitionTable.DIFFICULTY))),
            primaryMuscles = cursor.getString(cursor.getColumnIndexOrThrow(ActivityDefinitionTable.PRIMARY_MUSCLES)),
            secondaryMuscles = cursor.getString(cursor.getColumnIndexOrThrow(ActivityDefinitionTable.SECONDARY_MUSCLES)),
            instructions = gson.fromJson(cursor.getString(cursor.getColumnIndexOrThrow(ActivityDefinitionTable.INSTRUCTIONS)), instructionListType),
            equipment = gson.fromJson(cursor.getString(cursor.getColumnIndexOrThrow(ActivityDefinitionTable.EQUIPMENT)), stringListType),
            isProOnly = cursor.getInt(cursor.getColumnIndexOrThrow(ActivityDefinitionTable.PRO_ONLY)) == 1,
            hasDistanceAndSpeed = cursor.getInt(cursor.getColumnIndexOrThrow(ActivityDefinitionTable.HAS_DISTANCE)) == 1,
            usesWeights = cursor.getInt(cursor.getColumnIndexOrThrow(ActivityDefinitionTable.USES_WEIGHTS)) == 1,
            ownerId = cursor.getLong(cursor.getColumnIndexOrThrow(ActivityDefinitionTable.OWNER_ID)),
            met = cursor.getFloat(cursor.getColumnIndexOrThrow(ActivityDefinitionTable.MET))
        )

    /** The names of the library's exercises, in alphabetical order. */
    fun getNames(): List<String> =
        database.readableDatabase.query(
            ActivityDefinitionTable.NAME, arrayOf(ActivityDefinitionTable.TITLE), null, null, null, null, ActivityDefinitionTable.TITLE
        ).use { cursor -> generateSequence { if (cursor.moveToNext()) cursor.getString(0) else null }.toList() }
}
