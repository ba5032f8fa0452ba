package velrato.android.common.domain.model.nutrition

import velrato.android.common.data.unit.Timestamp
import velrato.android.common.data.unit.Weight
import java.io.Serializable

/** A nutrition plan: the goal weight by a date, the daily energy intake and its split in percent. */
class NutritionPlan(
    val goalWeight: Weight,
    val goalEndDate: Timestamp,
    val dailyKcal: Int,
    val proteinPercentage: Long,
    val fatPercentage: Long,
    val carbPercentage: Long
) : Serializable
