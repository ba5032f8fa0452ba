package velrato.android.common.domain.model.bodymetric

import velrato.android.common.data.unit.Timestamp
import java.io.Serializable

/** One measured value of a body metric (weight in kg, percentages in %), as the user or a scale logged it. */
data class BodyMetric(val type: String, val value: Float, val timestamp: Timestamp) : Serializable
