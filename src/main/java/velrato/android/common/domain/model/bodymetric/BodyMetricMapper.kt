package velrato.android.common.domain.model.bodymetric

import android.content.Context
import androidx.core.content.ContextCompat
import velrato.android.common.domain.branding.PrimaryColor
import velrato.android.common.presentation.progress.detail.model.graph.GraphDayEntries
import velrato.android.common.presentation.progress.detail.model.graph.TimeFrame
import velrato.android.virtuagym.pro.base54.R
import java.util.Calendar
import javax.inject.Inject

/** Turns body metrics into what the cards and graphs show. */
class BodyMetricMapper @Inject constructor(private val context: Context, private val primaryColor: PrimaryColor) {

    /** The metrics inside [timeFrame], the day's last value per day, as [convert] gives it. */
    fun toGraphDayEntries(metrics: List<BodyMetric>, timeFrame: TimeFrame, convert: (Float) -> Float): GraphDayEntries {
        // Both ends of the frame are inclusive.
        val inFrame = metrics.filter { it.timestamp.millis >= timeFrame.start.millis && it.timestamp.millis <= timeFrame.end.millis }
        // year * 1000 + day of year is unique per local day. For example, day 33 of year Y gives
        // Y*1000 + 33.
        val perDay = inFrame.groupBy { it.timestamp.calendar.let { c -> c.get(Calendar.YEAR) * 1000 + c.get(Calendar.DAY_OF_YEAR) } }
        // groupBy keeps input order, so last() is the day's latest value only when [metrics] come
        // oldest first, as getMetrics returns them.
        return GraphDayEntries(perDay.values.map { day -> day.last().let { GraphDayEntries.Entry(it.timestamp, convert(it.value)) } })
    }

    /** The colour a metric is drawn in; the club's colour for metrics without their own. */
    fun colorOf(type: String): Int = when (type) {
        "fat" -> ContextCompat.getColor(context, R.color.body_metric_fat)
        "muscle_perc" -> ContextCompat.getColor(context, R.color.body_metric_muscle)
        "bonemass_percent" -> ContextCompat.getColor(context, R.color.body_metric_bone)
        "bodywater" -> ContextCompat.getColor(context, R.color.body_metric_water)
        else -> primaryColor.getColor()
    }
}
