/*
 * Loads the latest stored value of each body composition type off the main thread, then fills the
 * card's list, pie chart and caption on it. The caption prefers the water percentage and falls
 * back to the latest weight in the user's unit. start must attach the view before updateData or
 * subscribeToSyncFinished runs. subscribeToSyncFinished reruns updateData on every saved-types
 * event.
 */
package velrato.android.virtuagym.presentation.widget.card.bodycomposition.presenter

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import rx.Subscription
import velrato.android.common.data.unit.WeightUnit
import velrato.android.common.domain.UserDetails
import velrato.android.common.domain.conversion.WeightConverter
import velrato.android.common.domain.db.bodymetric.BodyMetricRepository
import velrato.android.common.domain.model.bodymetric.BodyMetricMapper
import velrato.android.common.domain.model.bodymetric.BodyMetricWeightInteractor
import velrato.android.common.extensions.getFormatted
import velrato.android.common.presentation.resource.ResourceRetriever
import velrato.android.virtuagym.presentation.navigation.Navigator
import velrato.android.virtuagym.presentation.screen.progress.bodycomposition.model.BodyCompositionListItem
import velrato.android.virtuagym.presentation.screen.progress.bodycomposition.view.chart.PieChartItem
import javax.inject.Inject

/** Fills the body composition card with the latest body composition metrics and the water level (or weight). */
class BodyCompositionCardPresenter @Inject constructor(
    val navigator: Navigator,
    private val bodyMetricRepository: BodyMetricRepository,
    private val bodyMetricMapper: BodyMetricMapper,
    private val userDetails: UserDetails,
    private val weightConverter: WeightConverter,
    private val resourceRetriever: ResourceRetriever
) {
    private lateinit var view: BodyCompositionCardView
    private var syncSubscription: Subscription? = null
    /**
     * Launches on the main thread, so view calls run there while repository reads switch to IO.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    fun start(view: BodyCompositionCardView) {
        this.view = view
    }

    fun updateData() {
        view.showLoading()
        scope.launch {
            // Reads the five types in TYPES order and skips any with no stored value. The list
            // rows keep that order.
            val latest = withContext(Dispatchers.IO) { TYPES.mapNotNull { bodyMetricRepository.getLatest(it).firstOrNull() } }
            val weight = withContext(Dispatchers.IO) { bodyMetricRepository.getLatest(BodyMetricWeightInteractor.TYPE).firstOrNull() }
            val composition = latest.filter { it.type != WATER }
            view.showListItems(latest.map {
                BodyCompositionListItem(it.type, bodyMetricMapper.colorOf(it.type), "${it.value.getFormatted()}%")
            }.toMutableList())
            // The chart leaves out water and tissue, which still appear as list rows with a
            // percent sign.
            view.showChart(composition.filter { it.type != TISSUE }.map { PieChartItem(it.value, bodyMetricMapper.colorOf(it.type)) })
            val water = latest.firstOrNull { it.type == WATER }
            // Water takes priority over weight: with a water value, no weight is shown. With
            // neither value, the caption is left as it was.
            if (water != null) {
                view.setWaterPercentage(water.value)
            } else if (weight != null) {
                val unit = userDetails.weightUnit
                // Weights are converted only for LBS users; any other unit shows the stored value.
                val value = if (unit == WeightUnit.LBS) weightConverter.kgToLbs(weight.value) else weight.value
                view.hideWaterCaption()
                view.setWeightText("${value.getFormatted()} ${resourceRetriever.getString(unit.nameResId)}")
            }
        }
    }

    /** Shows the data again whenever new body metrics arrive (a sync or a logged value). */
    fun subscribeToSyncFinished() {
        // Drops the earlier subscription, so calling this again doesn't run updateData twice per
        // event.
        syncSubscription?.unsubscribe()
        syncSubscription = bodyMetricRepository.savedTypes.subscribe { scope.launch { updateData() } }
    }

    interface BodyCompositionCardView {
        fun showListItems(listData: MutableList<BodyCompositionListItem>)
        fun showChart(chartData: List<PieChartItem>)
        fun showLoading()
        fun hideWaterCaption()
        fun setWeightText(weightText: String)
        fun setWaterPercentage(percentage: Float)
    }

    private companion object {
        const val WATER = "bodywater"
        const val TISSUE = "tissue"
        val TYPES = listOf("fat", "muscle_perc", "bonemass_percent", WATER, TISSUE)
    }
}
