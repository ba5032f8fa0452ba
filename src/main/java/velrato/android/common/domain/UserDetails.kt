package velrato.android.common.domain

import android.content.Context
import velrato.android.common.data.Gender
import velrato.android.common.data.unit.Timestamp
import javax.inject.Inject

/** The signed-in user's account and profile, kept in the [PREFS] preferences. */
class UserDetails @Inject constructor(context: Context) {

    private val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    val isLoggedIn: Boolean
        get() = prefs.contains(KEY_USER_ID)

    /** Users without PRO get the free version's limits. */
    fun showFreemiumRestrictions(): Boolean = !prefs.getBoolean(KEY_PRO, false)

    var gender: Gender?
        get() = prefs.getString(KEY_GENDER, null)?.let { Gender.valueOf(it) }
        set(value) = prefs.edit().putString(KEY_GENDER, value?.name).apply()

    var birthday: Timestamp?
        get() = if (prefs.contains(KEY_BIRTHDAY)) Timestamp(prefs.getLong(KEY_BIRTHDAY, 0)) else null
        set(value) = prefs.edit().apply { if (value == null) remove(KEY_BIRTHDAY) else putLong(KEY_BIRTHDAY, value.millis) }.apply()

    var heightCm: Int?
        get() = if (prefs.contains(KEY_HEIGHT_CM)) prefs.getInt(KEY_HEIGHT_CM, 0) else null
        set(value) = prefs.edit().apply { if (value == null) remove(KEY_HEIGHT_CM) else putInt(KEY_HEIGHT_CM, value) }.apply()

    /** How active the user is day to day (a level's name), as body-composition scales ask. */
    var activityLevel: String?
        get() = prefs.getString(KEY_ACTIVITY_LEVEL, null)
        set(value) = prefs.edit().putString(KEY_ACTIVITY_LEVEL, value).apply()

    companion object {
        const val PREFS = "user_details"
        const val KEY_USER_ID = "user_id"
        const val KEY_PRO = "pro"
        private const val KEY_GENDER = "gender"
        private const val KEY_BIRTHDAY = "birthday"
        private const val KEY_HEIGHT_CM = "height_cm"
        private const val KEY_ACTIVITY_LEVEL = "activity_level"
    }
}
