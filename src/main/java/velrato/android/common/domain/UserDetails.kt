package velrato.android.common.domain

import android.content.Context
import velrato.android.common.data.unit.Weight
import velrato.android.common.data.unit.WeightUnit
import javax.inject.Inject

/** The signed-in user's details, kept in the [PREFERENCES] SharedPreferences. */
class UserDetails @Inject constructor(context: Context) {

    private val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    val isLoggedIn: Boolean
        get() = preferences.contains(KEY_USER_ID)

    fun signIn(userId: Long, email: String) {
        preferences.edit().putLong(KEY_USER_ID, userId).putString(KEY_EMAIL, email).apply()
    }

    /** The unit the user enters weights in; kilograms until the user picks another. */
    val weightUnit: WeightUnit
        get() = WeightUnit.valueOf(preferences.getString(KEY_WEIGHT_UNIT, null) ?: WeightUnit.KG.name)

    /** The user's body weight, 0 while unknown. */
    fun getWeight(): Weight = Weight(preferences.getFloat(KEY_WEIGHT, 0f), weightUnit)

    companion object {
        const val PREFERENCES = "user_details"
        const val KEY_WEIGHT = "weight"
        const val KEY_WEIGHT_UNIT = "weight_unit"
        const val KEY_USER_ID = "user_id"
        private const val KEY_EMAIL = "email"
    }
}
