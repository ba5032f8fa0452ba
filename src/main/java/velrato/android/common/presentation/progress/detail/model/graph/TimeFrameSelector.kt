/*
 * Builds the list of graph time frames for a definition and remembers it together with the index
 * of the frame to select. generateTimeFrames must therefore run before getSelectedTimeFrame, which
 * otherwise indexes an empty list.
 */
package velrato.android.common.presentation.progress.detail.model.graph

import velrato.android.common.data.unit.Timestamp
import velrato.android.common.domain.db.bodymetric.BodyMetricRepository
import velrato.android.common.domain.model.bodymetricdefinition.BodyMetricDefinition
import java.util.Calendar
import javax.inject.Inject

/**
 * The time frames a metric's graph can show (the last month, three months, a year, and all since
 * the first value), ending today; the selected one is the shortest that holds two values or more.
 */
class TimeFrameSelector @Inject constructor(private val bodyMetricRepository: BodyMetricRepository) {

    private var timeFrames: List<TimeFrame> = emptyList()
    private var selectedIndex = 0

    fun generateTimeFrames(definition: BodyMetricDefinition): List<TimeFrame> {
        val today = Timestamp.now()
        val metrics = bodyMetricRepository.getMetrics(definition.type)
        // Each frame runs from midnight a number of months back up to the current moment.
        // Calendar.add clamps the day, so one month back from 31 March starts on the last day of
        // February.
        val frames = MONTHS_BACK.map { months ->
            TimeFrame(Timestamp(startOfDay(today).apply { add(Calendar.MONTH, -months) }.timeInMillis), today)
        }.toMutableList()
        metrics.firstOrNull()?.let { first ->
            if (first.timestamp.millis < frames.last().start.millis) {
                frames += TimeFrame(Timestamp(startOfDay(first.timestamp).timeInMillis), today)
            }
        }
        timeFrames = frames
        // Frames grow longer in order, so the first one holding two values is the shortest. For
        // example, values 10 days and 2 months old give index 1, the three months. With no such
        // frame the last month is selected.
        val index = frames.indexOfFirst { frame -> metrics.count { it.timestamp.millis >= frame.start.millis } >= 2 }
        selectedIndex = if (index >= 0) index else 0
        return frames
    }

    fun getSelectedTimeFrame(): TimeFrame = timeFrames[selectedIndex]

    private fun startOfDay(timestamp: Timestamp) = timestamp.calendar.apply {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }

    private companion object {
        val MONTHS_BACK = listOf(1, 3, 12)
    }
}
