package velrato.android.common.domain.model.club

import android.content.Context
import javax.inject.Inject

/** The modules the user's club has switched on, as the club's server hands them on, kept in [PREFERENCES]. */
class ClubFeatures @Inject constructor(context: Context) {

    private val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    fun isProgressTrackerEnabled(): Boolean = preferences.getBoolean(KEY_PROGRESS_TRACKER, false)

    fun showBodyMetrics(): Boolean = preferences.getBoolean(KEY_BODY_METRICS, false)

    fun isNutritionEnabled(): Boolean = preferences.getBoolean(KEY_NUTRITION, false)

    /** The on-demand video library for the club's members. */
    fun isVodEnabled(): Boolean = preferences.getBoolean(KEY_VOD, false)

    /** The club's own videos. */
    fun isClubVideoEnabled(): Boolean = preferences.getBoolean(KEY_CLUB_VIDEO, false)

    companion object {
        const val PREFERENCES = "club_features"
        const val KEY_VOD = "vod"
        const val KEY_CLUB_VIDEO = "club_video"
        const val KEY_PROGRESS_TRACKER = "progress_tracker"
        const val KEY_BODY_METRICS = "body_metrics"
        const val KEY_NUTRITION = "nutrition"
    }
}
