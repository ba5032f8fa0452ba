package velrato.android.ui.activity.presentation.screen.activity.editor.presenter

import velrato.android.activity_core.domain.model.activityeditabledata.ActivityEditableData
import velrato.android.common.data.unit.Calories
import velrato.android.common.data.unit.WeightUnit
import velrato.android.common.domain.UserDetails
import javax.inject.Inject
import kotlin.math.roundToInt

/**
 * Estimates the energy an activity burns: its MET value times the user's body weight in kg times
 * the duration in hours.
 */
class ActivityCalorieCalculator @Inject constructor(private val userDetails: UserDetails) {

    fun calculateCalories(data: ActivityEditableData): Calories {
        val bodyWeight = userDetails.getWeight()
        // For example, MET 8 at 150 lb (68.04 kg) for 30 min (0.5 h) gives 8 × 68.04 × 0.5 =
        // 272.16, which rounds to 272.
        val kilograms = if (bodyWeight.unit == WeightUnit.LBS) bodyWeight.value * KG_PER_LB else bodyWeight.value
        // A duration of 0 gives 0 calories.
        val hours = data.duration.toSeconds() / 3600f
        return Calories((data.activityDefinition.met * kilograms * hours).roundToInt())
    }

    companion object {
        private const val KG_PER_LB = 0.45359237f
    }
}
