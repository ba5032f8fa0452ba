package velrato.android.common.data.unit

import androidx.annotation.StringRes
import velrato.android.virtuagym.pro.base54.R

/** [initial]: the unit's short sign, as stored with body metric definitions. */
enum class WeightUnit(@StringRes val nameResId: Int, val initial: String) {
    /**
     * The constant names are stored in preferences and read back with valueOf. Renaming one breaks
     * the values already saved.
     */
    KG(R.string.unit_kg, "kg"),
    LBS(R.string.unit_lbs, "lbs")
}
