/*
 * Gives the cardio graph its bar heights and card labels by the filter index the base adapter
 * passes. Any index above 2 means average speed, so value and format must keep the same numbering.
 */
package velrato.android.ui.activity.presentation.screen.activity.history.view.graph

import android.content.Context
import velrato.android.activity_core.domain.model.activity.Activity
import velrato.android.common.domain.conversion.DurationFormatter
import velrato.android.common.extensions.getFormatted
import velrato.android.virtuagym.pro.base54.R

/** The graph of a cardio exercise. Metrics: 0 duration, 1 distance (km), 2 calories, 3 average speed (km/h). */
class ActivityHistoryGraphAdapterCardio : ActivityHistoryGraphAdapter() {

    /**
     * Speed is metres per second times 3.6, so 5000 m in 1500 s gives 12 km/h. A zero duration
     * gives 0 instead of dividing by zero.
     */
    override fun value(activity: Activity, filter: Int): Float = when (filter) {
        0 -> activity.durationSeconds.toFloat()
        1 -> (activity.distanceMeters / 1000).toFloat()
        2 -> activity.kcal.toFloat()
        else -> if (activity.durationSeconds > 0) (activity.distanceMeters * 3.6 / activity.durationSeconds).toFloat() else 0f
    }

    override fun format(context: Context, activity: Activity, value: Float, filter: Int): String = when (filter) {
        // The duration label ignores value and formats the activity's seconds directly.
        0 -> DurationFormatter().formatDuration(activity.durationSeconds, DurationFormatter.DurationFormat.VERY_SHORT)
        1 -> "${value.getFormatted()} ${context.getString(R.string.unit_km)}"
        2 -> "${value.getFormatted()} ${context.getString(R.string.unit_kcal)}"
        else -> "${value.getFormatted()} ${context.getString(R.string.unit_kmh)}"
    }
}
