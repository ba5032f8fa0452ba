package velrato.android.activity_core.domain.db.activitydefinition

import android.content.ContentValues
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

    private val gson = Gson()
    private val instructionListType = object : TypeToken<List<ActivityInstruction>>() {}.type
    private val stringListType = object : TypeToken<List<String>>() {}.type

    fun save(definition: ActivityDefinition) {
        val values = ContentValues().apply {
            put(ActivityDefinitionTable.ID, definition.id)
            put(ActivityDefinitionTable.TITLE, definition.name)
            put(ActivityDefinitionTable.TYPE, definition.type.name)
            put(ActivityDefinitionTable.DIFFICULTY, definition.difficulty.name)
            put(ActivityDefinitionTable.PRIMARY_MUSCLES, definition.primaryMuscles)
            put(ActivityDefinitionTable.SECONDARY_MUSCLES, definition.secondaryMuscles)
            put(ActivityDefinitionTable.INSTRUCTIONS, gson.toJson(definition.instructions))
            put(ActivityDefinitionTable.EQUIPMENT, gson.toJson(definition.equipment))
            put(ActivityDefinitionTable.PRO_ONLY, if (definition.isProOnly) 1 else 0)
            put(ActivityDefinitionTable.HAS_DISTANCE, if (definition.hasDistanceAndSpeed) 1 else 0)
            put(ActivityDefinitionTable.USES_WEIGHTS, if (definition.usesWeights) 1 else 0)
        }
        database.writableDatabase.insertWithOnConflict(ActivityDefinitionTable.NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun findById(id: Long): ActivityDefinition? =
        database.readableDatabase.query(
            ActivityDefinitionTable.NAME, null, "${ActivityDefinitionTable.ID} = ?", arrayOf(id.toString()), null, null, null
        ).use { cursor ->
            if (!cursor.moveToFirst()) return null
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
                usesWeights = cursor.getInt(cursor.getColumnIndexOrThrow(ActivityDefinitionTable.USES_WEIGHTS)) == 1
            )
        }
}
