package velrato.android.common.domain

import android.content.Context
import velrato.android.common.data.Gender
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.data.unit.Weight
import velrato.android.common.data.unit.WeightUnit
import velrato.android.common.domain.branding.PrimaryColor
import javax.inject.Inject

/** The signed-in user's details, kept in the [PREFERENCES] SharedPreferences. */
class UserDetails @Inject constructor(context: Context) {

    private val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
    /**
     * Brand colours live in the "settings" file, not in [PREFERENCES], so branding is looked up
     * there.
     */
    private val settings = context.getSharedPreferences(PrimaryColor.SETTINGS, Context.MODE_PRIVATE)

    /**
     * The user counts as signed in exactly when a user id is stored, whatever its value.
     */
    val isLoggedIn: Boolean
        get() = preferences.contains(KEY_USER_ID)

    fun signIn(userId: Long, email: String) {
        // apply() writes to disk in the background, but readers of this file see the new values at
        // once.
        preferences.edit().putLong(KEY_USER_ID, userId).putString(KEY_EMAIL, email).apply()
    }

    /**
     * Returns 0 while no user id is stored.
     */
    fun getUserId(): Long = preferences.getLong(KEY_USER_ID, 0)

    /**
     * Reads false while the key is unset, so a user counts as non-PRO until it is written.
     */
    fun isPro(): Boolean = preferences.getBoolean(KEY_PRO, false)

    /** Whether the user's club has its own brand colour. */
    fun hasCustomBranding(): Boolean = settings.contains(PrimaryColor.KEY_PRIMARY_COLOR)

    /** Only a signed-in user logs activities. */
    fun canAddActivity(): Boolean = isLoggedIn

    /** Creating own workouts is a PRO feature. */
    fun canCreateWorkouts(): Boolean = isPro()

    /** Whether the user coaches clients; a coach's calendar shows the selected client's plan. */
    fun isCoach(): Boolean = preferences.getBoolean(KEY_COACH, false)

    fun setCoach(coach: Boolean) {
        preferences.edit().putBoolean(KEY_COACH, coach).apply()
    }

    /** Users without PRO get the free version's limits. */
    fun showFreemiumRestrictions(): Boolean = !preferences.getBoolean(KEY_PRO, false)

    /** The unit the user enters weights in; kilograms until the user picks another. */
    val weightUnit: WeightUnit
        get() = WeightUnit.valueOf(preferences.getString(KEY_WEIGHT_UNIT, null) ?: WeightUnit.KG.name)

    /** The user's body weight, 0 while unknown. */
    fun getWeight(): Weight = Weight(preferences.getFloat(KEY_WEIGHT, 0f), weightUnit)

    /** Stores the body weight and takes its unit as the one the user enters weights in. */
    fun setWeight(weight: Weight) {
        // Value and unit are written in one edit, so the stored weight and its unit change
        // together.
        preferences.edit().putFloat(KEY_WEIGHT, weight.value).putString(KEY_WEIGHT_UNIT, weight.unit.name).apply()
    }

    /**
     * Whether the screens leave the system navigation bar out of their bottom margins (the setting
     * "navigation_bar_overlaid" off by default: bottom buttons keep clear of the bar).
     */
    fun isNavigationBarOverlaid(): Boolean = preferences.getBoolean(KEY_NAVIGATION_BAR_OVERLAID, false)

    /** Trained by a coach, who takes care of the user's plans. */
    fun hasCoach(): Boolean = preferences.getBoolean(KEY_HAS_COACH, false)

    /**
     * Stored as the enum constant's name, and valueOf throws on a name that no longer exists.
     * Setting null writes a null string, which removes the key.
     */
    var gender: Gender?
        get() = preferences.getString(KEY_GENDER, null)?.let { Gender.valueOf(it) }
        set(value) = preferences.edit().putString(KEY_GENDER, value?.name).apply()

    /**
     * The contains() check tells an unset birthday apart from one stored as 0, the epoch.
     */
    var birthday: Timestamp?
        get() = if (preferences.contains(KEY_BIRTHDAY)) Timestamp(preferences.getLong(KEY_BIRTHDAY, 0)) else null
        set(value) = preferences.edit().apply { if (value == null) remove(KEY_BIRTHDAY) else putLong(KEY_BIRTHDAY, value.millis) }.apply()

    /**
     * The contains() check tells an unset height apart from a stored 0.
     */
    var heightCm: Int?
        get() = if (preferences.contains(KEY_HEIGHT_CM)) preferences.getInt(KEY_HEIGHT_CM, 0) else null
        set(value) = preferences.edit().apply { if (value == null) remove(KEY_HEIGHT_CM) else putInt(KEY_HEIGHT_CM, value) }.apply()

    /** How active the user is day to day (a level's name), as body-composition scales ask. */
    var activityLevel: String?
        get() = preferences.getString(KEY_ACTIVITY_LEVEL, null)
        set(value) = preferences.edit().putString(KEY_ACTIVITY_LEVEL, value).apply()

    /** The club the user is a member of; 0 for none. */
    fun getClubId(): Long = preferences.getLong(KEY_CLUB_ID, 0)

    /** Whether the user belongs to a club (signed in through the club's app or linked to one). */
    fun isClubMember(): Boolean = preferences.getLong(KEY_CLUB_ID, 0) > 0

    /** The user is in their own account, not in a club's. */
    val isInOwnAccount: Boolean
        get() = !isClubMember()

    /** The user's own member id in their club, 0 while the user is no club member. */
    fun getActiveClubMemberId(): Long = preferences.getLong(KEY_CLUB_MEMBER_ID, 0)

    /** The address of the club's logo, none when the club has no own branding. */
    fun getClubLogoUrl(): String? = preferences.getString(KEY_CLUB_LOGO_URL, null)

    /** The name the community shows for the user. */
    fun getUserDisplayName(): String = preferences.getString(KEY_DISPLAY_NAME, null) ?: ""

    /** The first word of the display name. */
    val displayFirstname: String
        get() = getUserDisplayName().substringBefore(' ')

    /** The image id of the user's profile picture on the image server, none while the user has none. */
    fun getAvatarUrl(): String? = preferences.getString(KEY_AVATAR_URL, null)

    /** The club lets the user post only to the own timeline. */
    fun isPostingRestricted(): Boolean = preferences.getBoolean(KEY_POSTING_RESTRICTED, false)

    /**
     * These names are the keys on disk. Renaming one loses the value already saved under it.
     */
    companion object {
        const val PREFERENCES = "user_details"
        const val KEY_USER_ID = "user_id"
        const val KEY_PRO = "pro"
        const val KEY_COACH = "coach"
        const val KEY_WEIGHT = "weight"
        const val KEY_WEIGHT_UNIT = "weight_unit"
        const val KEY_HAS_COACH = "has_coach"
        const val KEY_NAVIGATION_BAR_OVERLAID = "navigation_bar_overlaid"
        const val KEY_CLUB_ID = "club_id"
        const val KEY_CLUB_MEMBER_ID = "club_member_id"
        private const val KEY_GENDER = "gender"
        private const val KEY_BIRTHDAY = "birthday"
        private const val KEY_HEIGHT_CM = "height_cm"
        private const val KEY_ACTIVITY_LEVEL = "activity_level"
        private const val KEY_EMAIL = "email"
        const val KEY_CLUB_LOGO_URL = "club_logo_url"
        const val KEY_DISPLAY_NAME = "display_name"
        const val KEY_AVATAR_URL = "avatar_url"
        const val KEY_POSTING_RESTRICTED = "posting_restricted"
    }
}
