/*
 * Pairs a distance number with its unit, and each unit carries the string resource of its display
 * name.
 */
package velrato.android.common.data.unit

import androidx.annotation.StringRes
import velrato.android.virtuagym.pro.base54.R
import java.io.Serializable

data class Distance(val value: Float, val unit: DistanceUnit) : Serializable

enum class DistanceUnit(@StringRes val nameResId: Int) {
    KM(R.string.unit_km),
    MILES(R.string.unit_miles)
}
