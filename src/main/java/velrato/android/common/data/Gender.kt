package velrato.android.common.data

import androidx.annotation.StringRes
import velrato.android.virtuagym.pro.base54.R

enum class Gender(@StringRes val nameResId: Int) {
    MALE(R.string.gender_male),
    FEMALE(R.string.gender_female)
}
