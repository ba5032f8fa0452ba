package velrato.android.common.data.unit

import androidx.annotation.StringRes
import velrato.android.virtuagym.pro.base54.R
import java.io.Serializable

/** A speed, [value] per hour in the [unit]'s distance. */
data class Velocity(val value: Float, val unit: VelocityUnit) : Serializable

/**
 * nameResId is the string resource for the unit's display name.
 */
enum class VelocityUnit(@StringRes val nameResId: Int) {
    KMH(R.string.unit_kmh),
    MPH(R.string.unit_mph)
}
