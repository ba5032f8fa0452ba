/*
 * A dashboard card that shows body composition as a pie chart, up to three colored metric legends
 * and an animated water-level circle, all filled in by callbacks from the injected presenter. The
 * presenter drives it: initView sets the title, inflates the content, wires the card click and
 * starts the presenter with this card as its view, and loadData then asks the presenter to update
 * and to subscribe to sync completion. The presenter answers through showListItems, showChart,
 * setWaterPercentage and the other view methods. The injected lateinit fields must be set by
 * injectDependencies before initView, loadData or canShowCard read them.
 */
package velrato.android.virtuagym.presentation.widget.card.bodycomposition.view

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import velrato.android.common.domain.UserDetails
import velrato.android.common.domain.model.club.ClubFeatures
import velrato.android.common.extensions.visible
import velrato.android.common.extensions.toFirstUpperCase
import velrato.android.common.presentation.navigation.ActivityTransition
import velrato.android.common.presentation.widget.card.base.BaseCardView
import velrato.android.common.presentation.widget.circle.CircleView
import velrato.android.common.presentation.widget.percentagecircle.PercentageCircle
import velrato.android.virtuagym.data.injection.Injector
import velrato.android.virtuagym.presentation.screen.progress.bodycomposition.model.BodyCompositionListItem
import velrato.android.virtuagym.presentation.screen.progress.bodycomposition.view.chart.BodyCompositionChart
import velrato.android.virtuagym.presentation.screen.progress.bodycomposition.view.chart.PieChartItem
import velrato.android.virtuagym.presentation.screen.progress.overview.view.ProgressOverviewActivity
import velrato.android.virtuagym.presentation.widget.card.bodycomposition.presenter.BodyCompositionCardPresenter
import velrato.android.virtuagym.pro.base54.R
import listener.WaterLevelUpdateListener
import javax.inject.Inject
import kotlin.math.roundToInt

class BodyCompositionCard(context: Context, attrs: AttributeSet) : BaseCardView(context, attrs),
        BodyCompositionCardPresenter.BodyCompositionCardView {

    companion object {
        /**
         * Base of the three slot indices matched in showListItems: 0, 1 and 2 map to legend slots
         * 1, 2 and 3.
         */
        const val DEFAULT_INDEX = 0
    }

    @Inject
    lateinit var presenter: BodyCompositionCardPresenter

    @Inject
    lateinit var clubFeatures: ClubFeatures

    @Inject
    lateinit var userDetails: UserDetails

    /**
     * Mutates the caller's list by removing "tissue" entries in place, then fills the legend slots
     * by position. For example, [fat, tissue, muscle_perc, bodywater, bonemass_percent] becomes
     * fat, muscle_perc and bodywater in slots 1 to 3, and bonemass_percent is not shown.
     */
    override fun showListItems(listData: MutableList<BodyCompositionListItem>) {
        // Removal goes through the iterator, so deleting while looping does not throw
        // ConcurrentModificationException.
        val iterator = listData.listIterator()
        while (iterator.hasNext()) {
            if (iterator.next().bodyMetricType == "tissue") {
                // Don't show this type of bodymetric in the card
                iterator.remove()
            }
        }

        listData.forEachIndexed { index, item ->
            if (index < 3) {
                val metric = item.bodyMetricType
                // A metric type not matched below keeps an empty caption but still gets its color
                // and percentage.
                var caption = ""
                when (metric) {
                    "fat" -> caption = resources.getString(R.string.body_composition_card_fat)
                    "muscle_perc" -> caption = resources.getString(R.string.body_composition_card_muscle)
                    "bonemass_percent" -> caption = resources.getString(R.string.body_composition_card_bone)
                    "bodywater" -> caption = resources.getString(R.string.water).toFirstUpperCase()
                }

                val color = item.color
                val percentage = item.percentage

                when (index) {
                    DEFAULT_INDEX -> {
                        findViewById<CircleView>(R.id.circle_1).setFillColor(color)
                        findViewById<TextView>(R.id.percentage_1).text = percentage
                        findViewById<TextView>(R.id.bodymetric_1).text = caption
                    }

                    DEFAULT_INDEX + 1 -> {
                        findViewById<CircleView>(R.id.circle_2).setFillColor(color)
                        findViewById<TextView>(R.id.percentage_2).text = percentage
                        findViewById<TextView>(R.id.bodymetric_2).text = caption
                    }

                    DEFAULT_INDEX + 2 -> {
                        findViewById<CircleView>(R.id.circle_3).setFillColor(color)
                        findViewById<TextView>(R.id.percentage_3).text = percentage
                        findViewById<TextView>(R.id.bodymetric_3).text = caption
                    }
                }

            }
        }
    }

    override fun showChart(chartData: List<PieChartItem>) {
        findViewById<BodyCompositionChart>(R.id.chart).setChartData(chartData, false)
    }

    /**
     * The card is shown only when the club enables body metrics and the user is either a club
     * member or not logged in.
     */
    override fun canShowCard(): Boolean {
        return clubFeatures.showBodyMetrics() &&
                (userDetails.isClubMember() || !userDetails.isLoggedIn)
    }

    override fun showLoading() {
        // Loading here only makes the card visible; no spinner is shown.
        this@BodyCompositionCard.visible()
    }

    override fun initView() {
        title = resources.getString(R.string.body_composition_tab)
        contentView = View.inflate(context, R.layout.widget_body_composition_card, null)
        // The click opens the progress overview with an extra that asks it to start on the body
        // composition section.
        setCardClickListener {
            val navigator = presenter.navigator
            val activity = navigator.activity
            val intent = Intent(activity, ProgressOverviewActivity::class.java)
            intent.putExtra("extra_show_body_composition_on_start", true)
            navigator.startActivity(intent, ActivityTransition.PUSH_IN_FROM_RIGHT)
        }
        // Started last, after the title, content view and click handler are set.
        presenter.start(this)
    }

    override fun injectDependencies() {
        Injector.obtain(this).inject(this)
    }

    override fun loadData() {
        presenter.updateData()
        presenter.subscribeToSyncFinished()
    }

    override fun hideWaterCaption() {
        // The caption is a TextView nested inside the water PercentageCircle, so it is found
        // through that view.
        findViewById<PercentageCircle>(R.id.water).findViewById<TextView>(R.id.caption).visibility = View.GONE
    }

    override fun setWeightText(weightText: String) {
        findViewById<PercentageCircle>(R.id.water).setText(weightText)
    }


    /**
     * Turns on fluid drawing and runs a 600 ms animator from 0 to 1, whose updates go to a
     * WaterLevelUpdateListener holding this card. start() returns at once, so the rounded
     * percentage is set before the animation frames run. For example, 57.5f is shown as 58.
     */
    override fun setWaterPercentage(percentage: Float) {
        findViewById<PercentageCircle>(R.id.water).showFluid = true

        val waterLevelAnimator = ValueAnimator.ofFloat(0f, 1f)
        waterLevelAnimator.duration = 600

        val onWaterLevelUpdateListener = WaterLevelUpdateListener(this)
        waterLevelAnimator.addUpdateListener(onWaterLevelUpdateListener)
        waterLevelAnimator.start()

        findViewById<PercentageCircle>(R.id.water).setPercentage(percentage.roundToInt())
    }
}
