package velrato.android.common.domain.model.club

import android.content.Context
import velrato.android.common.domain.UserDetails
import velrato.android.common.domain.model.club.feature.ClubFeatureOption
import javax.inject.Inject

/**
 * The modules the user's club has switched on or off, as the club's server hands them on, kept in
 * [PREFERENCES]: among them one boolean per [ClubFeatureOption] name (off until set).
 */
class ClubFeatures @Inject constructor(context: Context) {

    /**
     * Built directly, not injected. It reads the same user_details file as every other
     * UserDetails.
     */
    private val userDetails = UserDetails(context)

    /**
     * Every flag defaults to false, so a club with nothing stored has all modules off and exercise
     * logging not disabled.
     */
    private val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    /** The on-demand video library for the club's members. */
    fun isVodEnabled(): Boolean = preferences.getBoolean(KEY_VOD, false)

    /** The club's own videos. */
    fun isClubVideoEnabled(): Boolean = preferences.getBoolean(KEY_CLUB_VIDEO, false)

    /** Clubs can turn off exercise logging (the activity library and workouts). */
    fun isExerciseFeatureDisabled(): Boolean = preferences.getBoolean(KEY_EXERCISE_DISABLED, false)

    /**
     * Keyed by the enum constant's name, so renaming a constant turns that feature off until the
     * key is written again.
     */
    fun isFeatureEnabled(option: ClubFeatureOption): Boolean = preferences.getBoolean(option.name, false)

    fun isProgressTrackerEnabled(): Boolean = preferences.getBoolean(KEY_PROGRESS_TRACKER, false)

    fun showBodyMetrics(): Boolean = preferences.getBoolean(KEY_BODY_METRICS, false)

    fun isNutritionEnabled(): Boolean = preferences.getBoolean(KEY_NUTRITION, false)

    /** The club lets its members search its challenges. */
    fun isChallengesSearchable(): Boolean = preferences.getBoolean(KEY_CHALLENGES_SEARCHABLE, false)

    fun hasWorkoutReminders(): Boolean = preferences.getBoolean(KEY_WORKOUT_REMINDERS, false)

    /** The club offers daily habits (steps, cardio, strength). */
    fun hasHabits(): Boolean = preferences.getBoolean(KEY_HABITS, false)

    /** The club hides who is in a group. */
    fun hidesGroupMembers(): Boolean = preferences.getBoolean(KEY_HIDE_GROUP_MEMBERS, false)

    /** The club keeps the people (profiles) part for PRO users, and the signed-in user is not PRO. */
    val isPeopleFeatureLockedForFreeUsers: Boolean
        get() = preferences.getBoolean(KEY_PEOPLE_LOCKED_FOR_FREE_USERS, false) && !userDetails.isPro()

    /**
     * These names are the keys on disk. Renaming one drops the stored flag and falls back to
     * false.
     */
    companion object {
        const val PREFERENCES = "club_features"
        const val KEY_VOD = "vod"
        const val KEY_CLUB_VIDEO = "club_video"
        const val KEY_EXERCISE_DISABLED = "exercise_disabled"
        const val KEY_PROGRESS_TRACKER = "progress_tracker"
        const val KEY_BODY_METRICS = "body_metrics"
        const val KEY_NUTRITION = "nutrition"
        const val KEY_CHALLENGES_SEARCHABLE = "challenges_searchable"
        const val KEY_WORKOUT_REMINDERS = "workout_reminders"
        const val KEY_HABITS = "habits"
        const val KEY_HIDE_GROUP_MEMBERS = "hide_group_members"
        const val KEY_PEOPLE_LOCKED_FOR_FREE_USERS = "people_locked_for_free_users"
    }
}
