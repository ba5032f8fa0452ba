/*
 * Shows the member's current nutrition plan as a card with a goal, daily kcal advice, macro
 * percentages and a pie chart. The card is shown only when the club has nutrition enabled and the
 * user either is a coach or has no coach. For users with a coach, tapping does nothing and the
 * card is made unclickable. The presenter pushes plan values and the promotion state back through
 * the setter callbacks.
 */
package velrato.android.virtuagym.presentation.widget.card.nutrition.plan.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import velrato.android.common.data.unit.Weight
import velrato.android.common.domain.UserDetails
import velrato.android.common.domain.model.club.ClubFeatures
import velrato.android.common.extensions.gone
import velrato.android.common.extensions.roundDecimals
import velrato.android.common.extensions.toDisplayText
import velrato.android.common.extensions.visible
import velrato.android.common.presentation.widget.card.base.BaseCardView
import velrato.android.virtuagym.data.injection.Injector
import velrato.android.virtuagym.presentation.navigation.Navigator
import velrato.android.virtuagym.presentation.screen.progress.bodycomposition.view.chart.PieChartDataSet
import velrato.android.virtuagym.presentation.screen.progress.bodycomposition.view.chart.PieChartItem
import velrato.android.virtuagym.presentation.widget.card.nutrition.plan.presenter.NutritionPlanCardPresenter
import velrato.android.virtuagym.pro.base54.R
import javax.inject.Inject

/**
 * Card showing the current nutrition plan; the presenter fills it through the NutritionPlanView
 * callbacks once it is attached as the view in initView.
 */
class NutritionPlanCard(context: Context, attrs: AttributeSet) : BaseCardView(context, attrs), NutritionPlanCardPresenter.NutritionPlanView {
    @Inject
    lateinit var presenter: NutritionPlanCardPresenter

    @Inject
    lateinit var userDetails: UserDetails

    @Inject
    lateinit var clubFeatures: ClubFeatures

    @Inject
    lateinit var navigator: Navigator

    /**
     * Fills the four lateinit fields, so it must run before canShowCard, initView or loadData read
     * them; otherwise Kotlin throws UninitializedPropertyAccessException.
     */
    override fun injectDependencies() {
        Injector.obtain(this).inject(this)
    }

    override fun loadData() {
        // Results come back only through the setter callbacks below, which reach this card through
        // presenter.view as assigned in initView.
        presenter.loadCurrentPlan()
    }

    override fun initView() {
        // Inflated with a null root, so it is not attached here; assigning it to contentView hands
        // it to the base card.
        val nutritionPlanCardContentView = inflate(context, R.layout.widget_nutrition_plan_card, null)

        contentView = nutritionPlanCardContentView

        title = resources.getString(R.string.nutrition_plan_card_title)

        // hasCoach is checked at tap time, so a tap from a user with a coach is ignored even
        // before disableCardClick runs.
        setCardClickListener {
            if (!presenter.userDetails.hasCoach()) {
                presenter.foodAppNavigator.openFoodApp()
            }
        }

        val kcalAbbreviation = resources.getString(R.string.kcal)
        findViewById<TextView>(R.id.daily_advice_label).text = kcalAbbreviation.toDisplayText()
        // The callbacks look up children of the inflated content, so the card registers as the
        // view only after contentView is set.
        presenter.view = this

        if (presenter.userDetails.hasCoach()) {
            disableCardClick()
        }
    }

    /**
     * Worked cases with nutrition enabled: a coach gets true, a user without a coach gets true,
     * and a non-coach with a coach gets false; with nutrition off it is always false.
     */
    override fun canShowCard(): Boolean {
        return clubFeatures.isNutritionEnabled() && (userDetails.isCoach() || !userDetails.hasCoach())
    }

    override fun hidePromotion() {
        findViewById<FrameLayout>(R.id.promotion_container).gone()
    }

    override fun disableCardClick() {
        findViewById<CardView>(R.id.card).isClickable = false
    }

    /**
     * Tapping the container opens the same dialog as showPromotionInfo, and the star icon inside
     * it is tinted green.
     */
    override fun showPromotion() {
        findViewById<FrameLayout>(R.id.promotion_container).visible()
        findViewById<FrameLayout>(R.id.promotion_container).setOnClickListener { showPromotionInfo() }
        findViewById<FrameLayout>(R.id.promotion_container).findViewById<ImageView>(R.id.stars).setColorFilter(ContextCompat.getColor(context, R.color.green))
    }

    override fun showPromotionInfo() {
        showPromotionDialog(R.drawable.ic_nutrition_promotion, R.string.nutrition_plan_card_promotion_description_coach, null)
    }

    override fun setGoalDate(goalEndDate: String) {
        findViewById<TextView>(R.id.subtitle).text = goalEndDate
    }

    override fun setGoalWeight(prefWeight: Weight) {
        // If the goal string is "Goal", the unit name is "kg" and the rounded value is 72.5, the
        // text becomes "Goal: 72.5 kg".
        val roundedValue: Float = prefWeight.value.roundDecimals()
        val goal: String = resources.getString(R.string.goal)
        val measuringUnitName: String = resources.getString(prefWeight.unit.nameResId)

        findViewById<TextView>(R.id.title).text = "$goal: $roundedValue $measuringUnitName"
    }

    override fun setPieChartValues(chartData: List<PieChartItem>) {
        val chart: NutritionPlanPieChart = findViewById<NutritionPlanPieChart>(R.id.chart)
        // All chart items go into one data set, with slices placed 4.0f from the centre.
        val pieDataSet: PieDataSet = PieChartDataSet.create(items = chartData, distanceFromCenter = 4.0f)

        // Replacing data does not redraw by itself, so the chart is invalidated afterwards.
        chart.data = PieData(pieDataSet)
        chart.invalidate()
        findViewById<NutritionPlanPieChart>(R.id.chart).invalidate()
    }

    override fun setDailyIntake(dailyNeed: Int) {
        findViewById<TextView>(R.id.daily_advice_value).text = dailyNeed.toString()
    }

    override fun setProteinPercentage(proteinPerc: Long) {
        // The value is shown as is with a percent sign, so 30 becomes "30%"; the protein, fat and
        // carb setters all follow this pattern.
        findViewById<TextView>(R.id.protein_value).text = "${proteinPerc}%"
    }

    override fun setFatPercentage(fatPerc: Long) {
        findViewById<TextView>(R.id.fats_value).text = "${fatPerc}%"
    }

    override fun setCarbPercentage(carbPerc: Long) {
        findViewById<TextView>(R.id.carb_value).text = "${carbPerc}%"
    }
}
