/*
 * Stores body metric definitions in one SQLite table, one row per type, and reads them back as
 * domain objects. save writes a row through the writable database and replaces any row with the
 * same type. Both fetch methods go through one query that sorts by name and turns each row into a
 * definition with read. fetchDefinition switches to the IO dispatcher, while save and
 * fetchDefinitions run on whatever thread calls them.
 */
package velrato.android.common.presentation.progress.detail.model

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import velrato.android.common.domain.db.DatabaseHelper
import velrato.android.common.domain.model.bodymetricdefinition.BodyMetricDefinition
import velrato.android.common.presentation.widget.picker.Increment
import javax.inject.Inject

/**
 * The column names here must match the keys that save writes and that read looks up.
 */
object BodyMetricDefinitionTable {
    const val NAME = "body_metric_definition"
    const val CREATE = "CREATE TABLE body_metric_definition (type TEXT PRIMARY KEY, name TEXT NOT NULL, " +
            "unit_type TEXT NOT NULL, metric_unit TEXT, imperial_unit TEXT, min INTEGER, max INTEGER, " +
            "increment REAL, pro_only INTEGER, body_composition INTEGER)"
}

/** The body metric definitions the club offers, in the local database. */
class BodyMetricDefinitionRepository @Inject constructor(private val database: DatabaseHelper) {

    fun save(definition: BodyMetricDefinition) {
        val values = ContentValues().apply {
            put("type", definition.type)
            put("name", definition.name)
            // The unit type is stored by its enum name and read back with valueOf, so renaming a
            // constant makes rows saved under the old name throw when they are read.
            put("unit_type", definition.unitType.name)
            put("metric_unit", definition.metricUnit)
            put("imperial_unit", definition.imperialUnit)
            put("min", definition.min)
            put("max", definition.max)
            put("increment", definition.increment.step)
            put("pro_only", definition.proOnly)
            put("body_composition", definition.bodyComposition)
        }
        // type is the primary key, so CONFLICT_REPLACE turns saving a known type into an overwrite
        // rather than a failed insert.
        database.writableDatabase.insertWithOnConflict(BodyMetricDefinitionTable.NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    suspend fun fetchDefinition(type: String): BodyMetricDefinition? = withContext(Dispatchers.IO) {
        // Because type is the primary key, at most one row matches, and the result is null when
        // none does.
        query("type = ?", arrayOf(type)).firstOrNull()
    }

    fun fetchDefinitions(): List<BodyMetricDefinition> = query(null, null)

    private fun query(selection: String?, args: Array<String>?): List<BodyMetricDefinition> =
        database.readableDatabase.query(BodyMetricDefinitionTable.NAME, null, selection, args, null, null, "name")
            .use { cursor -> generateSequence { if (cursor.moveToNext()) read(cursor) else null }.toList() }

    private fun read(c: Cursor) = BodyMetricDefinition(
        c.getString(c.getColumnIndexOrThrow("type")),
        c.getString(c.getColumnIndexOrThrow("name")),
        BodyMetricDefinition.UnitType.valueOf(c.getString(c.getColumnIndexOrThrow("unit_type"))),
        c.getString(c.getColumnIndexOrThrow("metric_unit")) ?: "",
        c.getString(c.getColumnIndexOrThrow("imperial_unit")) ?: "",
        c.getInt(c.getColumnIndexOrThrow("min")),
        c.getInt(c.getColumnIndexOrThrow("max")),
        Increment(c.getFloat(c.getColumnIndexOrThrow("increment"))),
        c.getInt(c.getColumnIndexOrThrow("pro_only")) != 0,
        c.getInt(c.getColumnIndexOrThrow("body_composition")) != 0
    )
}
