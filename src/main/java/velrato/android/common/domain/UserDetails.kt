package velrato.android.common.domain

import android.content.Context
import velrato.android.common.data.unit.Weight
import velrato.android.common.data.unit.WeightUnit
import javax.inject.Inject

/** The signed-in user's details, kept in the [PREFERENCES] SharedPreferences. */
class UserDetails @Inject constructor(context: Context) {

    private val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    /** The unit the user enters weights in; kilograms until the user picks another. */
    val weightUnit: WeightUnit
        get() = WeightUnit.valueOf(preferences.getString(KEY_WEIGHT_UNIT, null) ?: WeightUnit.KG.name)

    /** The user's body weight, 0 while unknown. */
    fun getWeight(): Weight = Weight(preferences.getFloat(KEY_WEIGHT, 0f), weightUnit)

    companion object {
        const val PREFERENCES = "user_details"
        const val KEY_WEIGHT = "weight"
        const val KEY_WEIGHT_UNIT = "weight_unit"
    }
}
