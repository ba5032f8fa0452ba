package velrato.android.common.domain.model.bodymetricdefinition

import velrato.android.common.presentation.widget.picker.Increment
import java.io.Serializable

/**
 * What a body metric is: its name, units (metric and imperial), the range a value may take and
 * its step; [proOnly] metrics are for PRO users, [bodyComposition] ones are percentages of the body.
 */
class BodyMetricDefinition(
    val type: String,
    val name: String,
    val unitType: UnitType,
    val metricUnit: String,
    val imperialUnit: String,
    val min: Int,
    val max: Int,
    val increment: Increment,
    val proOnly: Boolean,
    val bodyComposition: Boolean
) : Serializable {

    /**
     * Only WEIGHT values are converted between kg and lbs. PERCENTAGE and OTHER values show as
     * stored.
     */
    enum class UnitType { WEIGHT, PERCENTAGE, OTHER }
}
