/*
 * Keeps each saved nutrition plan as its own row in one SQLite table and reads back only the
 * newest, the one with the highest id. The goal weight is stored as its number plus the unit's
 * enum name, and getCurrentPlan turns the name back with WeightUnit.valueOf.
 */
package velrato.android.common.domain.db.nutrition

import android.content.ContentValues
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.data.unit.Weight
import velrato.android.common.data.unit.WeightUnit
import velrato.android.common.domain.db.DatabaseHelper
import velrato.android.common.domain.model.nutrition.NutritionPlan
import javax.inject.Inject

object NutritionPlanTable {
    const val NAME = "nutrition_plan"
    /**
     * Every column but id may be null by the schema, though save writes all of them.
     */
    const val CREATE = "CREATE TABLE nutrition_plan (id INTEGER PRIMARY KEY AUTOINCREMENT, goal_weight REAL, " +
            "goal_weight_unit TEXT, goal_end_date INTEGER, daily_kcal INTEGER, protein_perc INTEGER, " +
            "fat_perc INTEGER, carb_perc INTEGER)"
}

/** The user's nutrition plans, in the local database; the last saved one is the current one. */
class NutritionPlanRepository @Inject constructor(private val database: DatabaseHelper) {

    fun save(plan: NutritionPlan) {
        database.writableDatabase.insert(NutritionPlanTable.NAME, null, ContentValues().apply {
            put("goal_weight", plan.goalWeight.value)
            // The enum name ("KG" or "LBS"), not WeightUnit.initial, since getCurrentPlan rebuilds
            // the unit with valueOf.
            put("goal_weight_unit", plan.goalWeight.unit.name)
            // Epoch milliseconds, read back into a Timestamp.
            put("goal_end_date", plan.goalEndDate.millis)
            put("daily_kcal", plan.dailyKcal)
            put("protein_perc", plan.proteinPercentage)
            put("fat_perc", plan.fatPercentage)
            put("carb_perc", plan.carbPercentage)
        })
    }

    /**
     * Sorting by id descending with a limit of "1" picks the last inserted plan; an empty table
     * gives null. Columns are read by their position in the projection.
     */
    fun getCurrentPlan(): NutritionPlan? =
        database.readableDatabase.query(
            NutritionPlanTable.NAME, arrayOf("goal_weight", "goal_weight_unit", "goal_end_date", "daily_kcal",
                "protein_perc", "fat_perc", "carb_perc"), null, null, null, null, "id DESC", "1"
        ).use { c ->
            if (!c.moveToFirst()) null
            else NutritionPlan(Weight(c.getFloat(0), WeightUnit.valueOf(c.getString(1))), Timestamp(c.getLong(2)),
                c.getInt(3), c.getLong(4), c.getLong(5), c.getLong(6))
        }
}
