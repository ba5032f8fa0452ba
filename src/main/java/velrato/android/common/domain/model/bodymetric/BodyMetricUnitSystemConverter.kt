package velrato.android.common.domain.model.bodymetric

import velrato.android.common.data.unit.WeightUnit
import velrato.android.common.domain.UserDetails
import velrato.android.common.domain.conversion.WeightConverter
import velrato.android.common.domain.model.bodymetricdefinition.BodyMetricDefinition
import javax.inject.Inject

/** Shows stored (metric) values in the unit system of the user's settings. */
class BodyMetricUnitSystemConverter @Inject constructor(
    private val userDetails: UserDetails,
    private val weightConverter: WeightConverter
) {
    /**
     * Imperial means the user enters weights in pounds. It is read on every call, so a unit change
     * applies at once.
     */
    private val imperial: Boolean get() = userDetails.weightUnit == WeightUnit.LBS

    /**
     * Only weight metrics convert. Percentages and the others are the same in both systems.
     */
    fun toUserUnit(definition: BodyMetricDefinition, value: Float): Float =
        if (imperial && definition.unitType == BodyMetricDefinition.UnitType.WEIGHT) weightConverter.kgToLbs(value) else value

    /** The stored (metric) value of [value], given in the user's unit. */
    fun toMetric(definition: BodyMetricDefinition, value: Float): Float =
        if (imperial && definition.unitType == BodyMetricDefinition.UnitType.WEIGHT) weightConverter.lbsToKg(value) else value

    /**
     * Picks the unit name for every metric type, not only for weights.
     */
    fun unitOf(definition: BodyMetricDefinition): String = if (imperial) definition.imperialUnit else definition.metricUnit
}
