package velrato.android.common.data.unit

import velrato.android.common.extensions.getFormatted
import java.io.Serializable

/**
 * A weight in [unit]. [value] stays in that unit and is not converted to kg.
 */
data class Weight(val value: Float, val unit: WeightUnit) : Serializable {

    /** The number without its unit, e.g. "12.5" or "40". */
    fun formatValue(): String = value.getFormatted()
}
