/*
 * Rebuilds all its children on each setHistory call: a title line, then one text line per logged
 * activity, sorted by timestamp with the latest first. Whether the rows list sets or a duration
 * and distance is decided once, from the editable data, and applies to every row. The two summary
 * builders sit in the companion so they can be used without a widget.
 */
package velrato.android.ui.activity.presentation.widget.history

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import velrato.android.activity_core.domain.model.activity.Activity
import velrato.android.activity_core.domain.model.activityeditabledata.ActivityEditableData
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.domain.conversion.DateFormatter
import velrato.android.common.domain.conversion.DurationFormatter
import velrato.android.common.extensions.getFormatted
import velrato.android.virtuagym.pro.base54.R

/** The earlier times the exercise was logged, newest first: a date and what was done, one line each. */
class ActivityHistoryWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    init {
        orientation = VERTICAL
    }

    fun setHistory(activityEditableData: ActivityEditableData, allActivities: List<Activity>) {
        // Clearing first makes a repeated call replace the rows rather than add more below them.
        removeAllViews()
        addView(TextView(context).apply { setText(R.string.activity_history_title) })
        // sortedByDescending returns a new list, so the caller's list keeps its order. An empty
        // list leaves only the title line.
        allActivities.sortedByDescending { it.timestamp }.forEach { activity ->
            val date = DateFormatter().getDate(DateFormatter.DateFormat._1_JAN, Timestamp(activity.timestamp))
            // The strength or cardio choice comes from the editable data, not from each activity,
            // so all rows use the same summary form.
            val done = if (activityEditableData.isStrength()) strengthSummary(activity) else cardioSummary(activity)
            addView(TextView(context).apply { text = context.getString(R.string.activity_history_row, date, done) })
        }
    }

    companion object {
        /** The sets done, e.g. "10x 50, 8x 60". */
        fun strengthSummary(activity: Activity): String = activity.sets.joinToString(", ") { set ->
            if (set.weight.value > 0) "${set.amount}${set.type.unit} ${set.weight.formatValue()}" else "${set.amount}${set.type.unit}"
        }

        /** The duration and, where one was covered, the distance, e.g. "30m, 5 km". */
        fun cardioSummary(activity: Activity): String {
            val duration = DurationFormatter().formatDuration(activity.durationSeconds, DurationFormatter.DurationFormat.VERY_SHORT)
            // A distance of 0 or less leaves only the duration, with no comma.
            return if (activity.distanceMeters > 0) "$duration, ${(activity.distanceMeters / 1000).toFloat().getFormatted()} km" else duration
        }
    }
}
