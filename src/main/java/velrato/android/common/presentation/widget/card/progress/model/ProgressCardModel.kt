/*
 * Supplies the progress card with the body metric definition to show and the time frame to graph
 * it over. fetchBodyMetricDefinition looks the type up in the definition repository and, when
 * nothing comes back, logs the type and builds a weight definition on the spot, so callers always
 * get a definition. generateTimeframesForType hands that definition to the injected
 * TimeFrameSelector and then asks the same selector for its selected frame, so the selector keeps
 * state between those two calls. Result bundles one load's definition, metrics, graph entries,
 * optional delta and time frame.
 */
package velrato.android.common.presentation.widget.card.progress.model

import velrato.android.common.data.unit.WeightUnit
import velrato.android.common.domain.UserDetails
import velrato.android.common.domain.db.bodymetric.BodyMetricRepository
import velrato.android.common.domain.model.bodymetric.BodyMetric
import velrato.android.common.domain.model.bodymetric.BodyMetricMapper
import velrato.android.common.domain.model.bodymetric.BodyMetricUnitSystemConverter
import velrato.android.common.domain.model.bodymetricdefinition.BodyMetricDefinition
import velrato.android.common.presentation.progress.detail.model.BodyMetricDefinitionRepository
import velrato.android.common.presentation.progress.detail.model.graph.GraphDayEntries
import velrato.android.common.presentation.progress.detail.model.graph.TimeFrame
import velrato.android.common.presentation.progress.detail.model.graph.TimeFrameSelector
import velrato.android.common.presentation.resource.ResourceRetriever
import velrato.android.common.presentation.widget.picker.Increment
import velrato.android.logging.Logger
import velrato.android.virtuagym.pro.base54.R
import javax.inject.Inject

/**
 * Built with an empty constructor, with every dependency field-injected; touching a lateinit field
 * before injection throws UninitializedPropertyAccessException.
 */
class ProgressCardModel @Inject constructor() {

    @Inject
    lateinit var bodyMetricMapper: BodyMetricMapper
    @Inject
    lateinit var definitionRepository: BodyMetricDefinitionRepository
    @Inject
    lateinit var bodyMetricRepository: BodyMetricRepository
    @Inject
    lateinit var bodyMetricUnitSystemConverter: BodyMetricUnitSystemConverter
    @Inject
    lateinit var userDetails: UserDetails
    @Inject
    lateinit var timeFrameSelector: TimeFrameSelector
    @Inject
    lateinit var resourceRetriever: ResourceRetriever

    /**
     * delta is nullable, so holders of a Result must handle a missing change value, unlike the
     * other four fields.
     */
    class Result(
        val selectedBodyMetricDefinition: BodyMetricDefinition,
        val bodyMetrics: List<BodyMetric>,
        val graphEntries: GraphDayEntries,
        val delta: Float?,
        val selectedTimeFrame: TimeFrame
    )

    /**
     * Never returns null: a known type gives the repository's definition, while an unknown one
     * such as "foo" writes one log line and yields the weight definition.
     */
    suspend fun fetchBodyMetricDefinition(type: String): BodyMetricDefinition {
        /**
         * The run block executes only when fetchDefinition returns null, because the elvis
         * operator skips it for any non-null definition.
         */
        return definitionRepository.fetchDefinition(type) ?: run {
            Logger.log("Invalid selected bodymetric type : ${type}")
            // Fall back to weight if this bodyMetricDefinition isn't available
            BodyMetricDefinition(
                "weight",
                resourceRetriever.getString(R.string.weight),
                BodyMetricDefinition.UnitType.WEIGHT,
                WeightUnit.KG.initial,
                WeightUnit.LBS.initial,
                100,
                800,
                Increment.weightIncrement(),
                false,
                false
            )
        }
    }

    /**
     * @param bodyMetricDefinition Body metric definition for which to generate frames
     */
    suspend fun generateTimeframesForType(
        bodyMetricDefinition: BodyMetricDefinition
    ): TimeFrame {

        // The selected time frame returned below is read from the selector after generation.
        timeFrameSelector.generateTimeFrames(
            bodyMetricDefinition,
        )

        return timeFrameSelector.getSelectedTimeFrame()
    }
}
