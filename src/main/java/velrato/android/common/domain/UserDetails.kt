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

    /** The address of the club's logo, none when the club has no own branding. */
    fun getClubLogoUrl(): String? = preferences.getString(KEY_CLUB_LOGO_URL, null)

    companion object {
        const val PREFERENCES = "user_details"
        const val KEY_WEIGHT = "weight"
        const val KEY_WEIGHT_UNIT = "weight_unit"
        const val KEY_CLUB_LOGO_URL = "club_logo_url"
    }
}
