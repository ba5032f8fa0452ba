/*
 * Drives the progress card along a fixed path. loadData fetches the definition for selectType,
 * load builds the graph data off the main thread, and show pushes names, colours, the latest
 * value, the change and the graph to the view. The hasLoadedData flag stops that path from running
 * twice; the body metric dialog, a newly entered value or any caller clears it to force a new
 * load. Coroutines run in a main-thread scope, so every view call happens on the main thread.
 */
package velrato.android.common.presentation.widget.card.progress.presenter

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.data.unit.Weight
import velrato.android.common.domain.UserDetails
import velrato.android.common.domain.model.bodymetric.BodyMetric
import velrato.android.common.domain.model.bodymetric.BodyMetricWeightInteractor
import velrato.android.common.domain.model.bodymetricdefinition.BodyMetricDefinition
import velrato.android.common.extensions.getFormatted
import velrato.android.common.presentation.progress.detail.model.graph.GraphDayEntries
import velrato.android.common.presentation.progress.detail.model.graph.TimeFrame
import velrato.android.common.presentation.widget.card.progress.model.ProgressCardModel
import velrato.android.common.presentation.widget.card.progress.view.ProgressCard
import velrato.android.virtuagym.presentation.navigation.Navigator
import javax.inject.Inject

/** Loads the selected body metric for the progress card: its graph, latest value and change. */
class ProgressCardPresenter @Inject constructor(
    private val model: ProgressCardModel,
    private val userDetails: UserDetails,
    val progressNavigator: Navigator,
    val proNavigator: Navigator,
    val bodyMetricDialogPresenter: BodyMetricDialogPresenter
) {
    /**
     * Must be set before the first load completes; reading it earlier throws.
     */
    lateinit var view: View

    var selectType: String = DEFAULT_TYPE
    /**
     * Set to true before the coroutine starts, so calls made while a load is running return at
     * once.
     */
    var hasLoadedData = false
    var targetDestination = ProgressCard.Destination.PROGRESS_OVERVIEW

    private var definition: BodyMetricDefinition? = null
    private val scope = CoroutineScope(Dispatchers.Main)

    init {
        // Picking another metric in the dialog switches selectType and forces a fresh load.
        bodyMetricDialogPresenter.onTypeSelected = { type ->
            selectType = type
            hasLoadedData = false
            loadData()
        }
    }

    fun loadData() {
        if (hasLoadedData) return
        hasLoadedData = true
        scope.launch {
            val definition = model.fetchBodyMetricDefinition(selectType)
            val result = withContext(Dispatchers.IO) { load(definition) }
            // The definition is kept only after loading succeeds; until then the log-value
            // handlers return without doing anything.
            this@ProgressCardPresenter.definition = definition
            show(result)
        }
    }

    private suspend fun load(definition: BodyMetricDefinition): ProgressCardModel.Result {
        val timeFrame = model.generateTimeframesForType(definition)
        val metrics = model.bodyMetricRepository.getMetrics(definition.type)
        val convert = { value: Float -> model.bodyMetricUnitSystemConverter.toUserUnit(definition, value) }
        val entries = model.bodyMetricMapper.toGraphDayEntries(metrics, timeFrame, convert)
        // The change between the last two metrics in list order, both in the user's unit. For
        // example, 81.0 then 80.5 gives -0.5, shown as a negative delta with 0.5 as its text.
        // Fewer than two metrics give null.
        val delta = if (metrics.size >= 2) convert(metrics.last().value) - convert(metrics[metrics.size - 2].value) else null
        return ProgressCardModel.Result(definition, metrics, entries, delta, timeFrame)
    }

    private fun show(result: ProgressCardModel.Result) {
        val definition = result.selectedBodyMetricDefinition
        val unit = model.bodyMetricUnitSystemConverter.unitOf(definition)
        view.setMetricName(definition.name)
        view.setMetricColor(model.bodyMetricMapper.colorOf(definition.type))
        if (isProLocked(definition)) view.showProLabel() else view.hideProLabel()
        // Logged-out users get no way to log a value, because the bottom action row is hidden.
        if (userDetails.isLoggedIn) view.enableLogValueButton() else view.hideBottomActionCard()

        val latest = result.bodyMetrics.lastOrNull()
        // Shows a dash when the metric has no values yet.
        view.setCurrentMetricValue(latest?.let { valueText(model.bodyMetricUnitSystemConverter.toUserUnit(definition, it.value), unit) } ?: "-")
        val delta = result.delta
        when {
            delta == null -> view.hideDeltaIcon()
            delta < 0 -> view.showNegativeDelta()
            delta > 0 -> view.showPositiveDelta()
            else -> view.hideDeltaIcon()
        }
        // A zero change hides the icon but still shows its value; a null change sets neither.
        if (delta != null) {
            view.setDeltaValue(valueText(Math.abs(delta), unit))
            view.showDeltaValue()
        }
        view.showGraph(result.graphEntries, result.selectedTimeFrame)
        // With no graph entries, the time frame is hidden.
        if (result.graphEntries.entries.isEmpty()) view.hideTimeFrame() else view.showTimeFrame(result.selectedTimeFrame)
    }

    fun onLogValueClicked() {
        val definition = definition ?: return
        if (isProLocked(definition)) view.showBecomeProDialog()
        else view.showLogValueDialog(definition.name, model.bodyMetricUnitSystemConverter.unitOf(definition))
    }

    /** Saves [text], a value of the shown metric in the user's unit, as a body metric of now (a weight also as the user's weight). */
    fun onValueEntered(text: String) {
        val definition = definition ?: return
        // A decimal comma is accepted, so "72,5" becomes 72.5. Text that does not parse, zero and
        // negative values are ignored.
        val value = text.replace(',', '.').toFloatOrNull()?.takeIf { it > 0 } ?: return
        scope.launch {
            withContext(Dispatchers.IO) {
                // Stored in metric units at the current time, on the IO dispatcher.
                model.bodyMetricRepository.save(BodyMetric(definition.type, model.bodyMetricUnitSystemConverter.toMetric(definition, value), Timestamp.now()))
            }
            // Unlike the stored metric, the weight keeps the entered number together with the
            // user's weight unit.
            if (definition.type == BodyMetricWeightInteractor.TYPE) userDetails.setWeight(Weight(value, userDetails.weightUnit))
            // Clearing the flag makes loadData actually reload, so the card shows the new value
            // and change.
            hasLoadedData = false
            loadData()
        }
    }

    /**
     * Pro-only metrics are locked only for users who see freemium restrictions.
     */
    private fun isProLocked(definition: BodyMetricDefinition) = definition.proOnly && userDetails.showFreemiumRestrictions()

    /**
     * Trimmed so that a blank unit leaves no trailing space.
     */
    private fun valueText(value: Float, unit: String) = "${value.getFormatted()} $unit".trim()

    interface View {
        fun showBecomeProDialog()
        fun showLogValueDialog(metricName: String, unit: String)
        fun hideProLabel()
        fun showProLabel()
        fun hideDeltaIcon()
        fun setMetricName(metricName: String)
        fun showDeltaValue()
        fun hideBottomActionCard()
        fun enableLogValueButton()
        fun showGraph(graphEntries: GraphDayEntries, timeFrame: TimeFrame)
        fun setMetricColor(color: Int)
        fun showNegativeDelta()
        fun showPositiveDelta()
        fun setCurrentMetricValue(value: String)
        fun setDeltaValue(value: String)
        fun showTimeFrame(timeFrame: TimeFrame)
        fun hideTimeFrame()
    }

    private companion object {
        const val DEFAULT_TYPE = "weight"
    }
}
