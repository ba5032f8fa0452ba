/*
 * Turns a training's activity infos into the ordered list of figures the summary screen shows.
 * Infos without an activity are dropped before any sum, and sets are pooled across all activities.
 * Items are appended in a fixed order, and the default selection is decided by each item's
 * position when it is added.
 */
package velrato.android.ui.activity.presentation.screen.training.summary.model

import android.content.Context
import velrato.android.activity_core.domain.model.activity.set.SetType
import velrato.android.activity_core.domain.model.activityinfo.ActivityInfo
import velrato.android.common.data.unit.WeightUnit
import velrato.android.virtuagym.pro.base54.R
import java.text.NumberFormat
import javax.inject.Inject

/** Works out the figures of a finished training from its logged activities. */
class TrainingSummaryOptionsInteractor @Inject constructor(private val context: Context) {

    /**
     * Duration and the number of activities always; distance, weight and sets when the training had
     * any; the muscle overview when its exercises name muscles. The first [SELECTED_BY_DEFAULT] are
     * selected for the share picture.
     */
    fun createTrainingSummaryItems(activityInfos: List<ActivityInfo>): List<TrainingSummaryItem> {
        val activities = activityInfos.mapNotNull { it.activity }
        val sets = activities.flatMap { it.sets }
        val distanceKm = activities.sumOf { it.distanceMeters } / 1000
        // Only REPS sets count toward the weight lifted. Pound weights are converted to kilograms,
        // so 10 reps at 100 lb add about 453.6 kg.
        val weightLifted = sets.filter { it.type == SetType.REPS }.sumOf { set ->
            set.amount * set.weight.value.toDouble() * if (set.weight.unit == WeightUnit.LBS) KG_PER_LB else 1.0
        }
        val number = NumberFormat.getNumberInstance().apply { maximumFractionDigits = 1 }

        val items = ArrayList<TrainingSummaryItem>()
        fun add(option: TrainingSummaryOption, title: String, subtitle: Int) {
            // items.size is read before appending, so only the first three items added are
            // selected. These are always duration and activities, then the first optional figure
            // present.
            items += TrainingSummaryItem(option, title, context.getString(subtitle), items.size < SELECTED_BY_DEFAULT)
        }
        add(TrainingSummaryOption.DURATION, formatDuration(activities.sumOf { it.durationSeconds }), R.string.training_summary_duration)
        add(TrainingSummaryOption.ACTIVITIES, activities.size.toString(), R.string.training_summary_activities)
        if (distanceKm > 0) {
            add(TrainingSummaryOption.DISTANCE, context.getString(R.string.training_summary_value_km, number.format(distanceKm)), R.string.training_summary_distance)
        }
        if (weightLifted > 0) {
            add(TrainingSummaryOption.WEIGHT_LIFTED, context.getString(R.string.training_summary_value_kg, number.format(weightLifted)), R.string.training_summary_weight_lifted)
        }
        if (sets.isNotEmpty()) {
            add(TrainingSummaryOption.SETS_DONE, sets.size.toString(), R.string.training_summary_sets_done)
        }
        // The muscle overview has an empty title. It is added when any definition has non-blank
        // primaryMuscles, even one whose activity was null.
        if (activityInfos.any { !it.definition.primaryMuscles.isNullOrBlank() }) {
            add(TrainingSummaryOption.MUSCLE_OVERVIEW, "", R.string.training_summary_muscle_overview)
        }
        return items
    }

    /** 754 seconds as "12:34", 3754 as "1:02:34". */
    private fun formatDuration(seconds: Int): String {
        val hours = seconds / 3600
        // For 3754 s: 3754 / 3600 = 1 hour; 3754 / 60 = 62, and 62 % 60 = 2 minutes; 3754 % 60 =
        // 34 seconds.
        val minutes = seconds / 60 % 60
        return if (hours > 0) "%d:%02d:%02d".format(hours, minutes, seconds % 60) else "%d:%02d".format(minutes, seconds % 60)
    }

    private companion object {
        const val SELECTED_BY_DEFAULT = 3
        const val KG_PER_LB = 0.45359237
    }
}
