package velrato.android.common.data.unit

import androidx.annotation.StringRes
import velrato.android.virtuagym.pro.base54.R

enum class WeightUnit(@StringRes val nameResId: Int) {
    KG(R.string.unit_kg),
    LBS(R.string.unit_lbs)
}
