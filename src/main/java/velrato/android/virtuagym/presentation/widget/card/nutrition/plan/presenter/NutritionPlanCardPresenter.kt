/*
 * Fills the nutrition plan card. The promotion is shown to coaches and hidden for others at once.
 * The current plan is then read from the repository off the main thread, and its goal, daily
 * intake, macro percentages and pie chart are pushed to the view. [view] must be set before
 * loadCurrentPlan.
 */
package velrato.android.virtuagym.presentation.widget.card.nutrition.plan.presenter

import android.content.Context
import androidx.core.content.ContextCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import velrato.android.common.data.unit.Weight
import velrato.android.common.domain.UserDetails
import velrato.android.common.domain.conversion.DateFormatter
import velrato.android.common.domain.db.nutrition.NutritionPlanRepository
import velrato.android.virtuagym.presentation.navigation.FoodAppNavigator
import velrato.android.virtuagym.presentation.screen.progress.bodycomposition.view.chart.PieChartItem
import velrato.android.virtuagym.pro.base54.R
import javax.inject.Inject

/** Fills the nutrition plan card with the current plan; coaches get the promotion of nutrition plans. */
class NutritionPlanCardPresenter @Inject constructor(
    private val context: Context,
    val userDetails: UserDetails,
    val foodAppNavigator: FoodAppNavigator,
    private val nutritionPlanRepository: NutritionPlanRepository,
    private val dateFormatter: DateFormatter
) {
    lateinit var view: NutritionPlanView

    /**
     * Launched work starts on the main thread, so the view setters run there.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    fun loadCurrentPlan() {
        // This is decided before the plan is read, so the promotion state is set even when no plan
        // exists.
        if (userDetails.isCoach()) view.showPromotion() else view.hidePromotion()
        scope.launch {
            // Without a current plan the coroutine stops here and no plan field is touched, which
            // leaves whatever the view showed before.
            val plan = withContext(Dispatchers.IO) { nutritionPlanRepository.getCurrentPlan() } ?: return@launch
            view.setGoalWeight(plan.goalWeight)
            view.setGoalDate(dateFormatter.getDate(DateFormatter.DateFormat._1_JAN_70, plan.goalEndDate))
            view.setDailyIntake(plan.dailyKcal)
            view.setProteinPercentage(plan.proteinPercentage)
            view.setFatPercentage(plan.fatPercentage)
            view.setCarbPercentage(plan.carbPercentage)
            // Three slices in the order protein, fat, carbohydrates, each sized by its percentage
            // and coloured from resources; for example 30, 25 and 45 give slices of 30f, 25f and
            // 45f.
            view.setPieChartValues(listOf(
                PieChartItem(plan.proteinPercentage.toFloat(), ContextCompat.getColor(context, R.color.nutrition_protein)),
                PieChartItem(plan.fatPercentage.toFloat(), ContextCompat.getColor(context, R.color.nutrition_fat)),
                PieChartItem(plan.carbPercentage.toFloat(), ContextCompat.getColor(context, R.color.nutrition_carbs))
            ))
        }
    }

    interface NutritionPlanView {
        fun disableCardClick()
        fun hidePromotion()
        fun showPromotion()
        fun showPromotionInfo()
        fun setGoalDate(goalEndDate: String)
        fun setGoalWeight(prefWeight: Weight)
        fun setPieChartValues(chartData: List<PieChartItem>)
        fun setDailyIntake(dailyNeed: Int)
        fun setProteinPercentage(proteinPerc: Long)
        fun setFatPercentage(fatPerc: Long)
        fun setCarbPercentage(carbPerc: Long)
    }
}
