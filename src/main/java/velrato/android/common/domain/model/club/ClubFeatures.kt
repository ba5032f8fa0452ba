package velrato.android.common.domain.model.club

import android.content.Context
import javax.inject.Inject

/** The parts of the app the club has switched on, as the club's server hands them on, in the [PREFERENCES] preferences. */
class ClubFeatures @Inject constructor(context: Context) {

    private val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    fun isProgressTrackerEnabled(): Boolean = preferences.getBoolean(KEY_PROGRESS_TRACKER, false)

    fun showBodyMetrics(): Boolean = preferences.getBoolean(KEY_BODY_METRICS, false)

    fun isNutritionEnabled(): Boolean = preferences.getBoolean(KEY_NUTRITION, false)

    companion object {
        const val PREFERENCES = "club_features"
        const val KEY_PROGRESS_TRACKER = "progress_tracker"
        const val KEY_BODY_METRICS = "body_metrics"
        const val KEY_NUTRITION = "nutrition"
    }
}
