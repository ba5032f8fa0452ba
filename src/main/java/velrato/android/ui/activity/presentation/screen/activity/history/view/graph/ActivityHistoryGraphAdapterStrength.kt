package velrato.android.ui.activity.presentation.screen.activity.history.view.graph

import android.content.Context
import velrato.android.activity_core.domain.model.activity.Activity
import velrato.android.common.extensions.getFormatted
import velrato.android.virtuagym.pro.base54.R

/**
 * The graph of a strength exercise. Metrics: 0 total reps, 1 total weight lifted, 2 sets, 3 most
 * reps in a set, 4 heaviest weight, 5 calories, 6 estimated one-rep max (Epley: weight x (1 + reps / 30)).
 */
class ActivityHistoryGraphAdapterStrength : ActivityHistoryGraphAdapter() {

    /**
     * Metrics 3, 4 and 6 give 0 when there are no sets. Metric 6 is the highest per-set estimate:
     * 100 x 6 reps is 100 x (1 + 6 / 30) = 120. The float 30f keeps 6 / 30 from rounding to 0.
     */
    override fun value(activity: Activity, filter: Int): Float {
        val sets = activity.sets
        return when (filter) {
            0 -> sets.sumOf { it.amount }.toFloat()
            // Example: 3 sets of 10 reps at 20 give 600.
            1 -> sets.sumOf { it.amount * it.weight.value.toDouble() }.toFloat()
            2 -> sets.size.toFloat()
            3 -> sets.maxOfOrNull { it.amount }?.toFloat() ?: 0f
            4 -> sets.maxOfOrNull { it.weight.value } ?: 0f
            5 -> activity.kcal.toFloat()
            else -> sets.maxOfOrNull { it.weight.value * (1 + it.amount / 30f) } ?: 0f
        }
    }

    override fun format(context: Context, activity: Activity, value: Float, filter: Int): String = when (filter) {
        // The unit comes from the first set. With no sets there is no unit, and trim drops the
        // trailing space.
        1, 4, 6 -> "${value.getFormatted()} ${activity.sets.firstOrNull()?.weight?.unit?.initial.orEmpty()}".trim()
        5 -> "${value.getFormatted()} ${context.getString(R.string.unit_kcal)}"
        else -> value.getFormatted()
    }
}
