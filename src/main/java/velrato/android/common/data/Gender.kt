package velrato.android.common.data

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import velrato.android.virtuagym.pro.base54.R

/**
 * Stored by name in the coach tables and read with valueOf, so renaming a constant breaks loading.
 */
enum class Gender(@StringRes val nameResId: Int, @DrawableRes private val drawableResId: Int) {
    MALE(R.string.gender_male, R.drawable.ic_gender_profiles_male),
    FEMALE(R.string.gender_female, R.drawable.ic_gender_profiles_female);

    @DrawableRes
    fun getDrawableResId(): Int = drawableResId
}
