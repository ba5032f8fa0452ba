package velrato.android.features.habits.domain.model.habit

import velrato.android.common.data.unit.Timestamp
import java.io.Serializable
import java.util.Calendar

/**
 * A daily habit of the user: reach [target] (steps, cardio minutes or strength sets, by its type) on
 * each of the [plannedDays] within [activePeriod].
 */
data class Habit(
    val id: Long,
    private val type: HabitType,
    val target: Float,
    val plannedDays: Set<Day>,
    val activePeriod: Period
) : Serializable {

    fun getType(): HabitType = type

    /** A weekday; [dayIndex] is its Calendar.DAY_OF_WEEK, as Timestamp.dayIndex() gives it. */
    enum class Day(val dayIndex: Int) {
        MONDAY(Calendar.MONDAY), TUESDAY(Calendar.TUESDAY), WEDNESDAY(Calendar.WEDNESDAY), THURSDAY(Calendar.THURSDAY),
        FRIDAY(Calendar.FRIDAY), SATURDAY(Calendar.SATURDAY), SUNDAY(Calendar.SUNDAY);

        companion object {
            /**
             * Throws NoSuchElementException for an index outside
             * Calendar.SUNDAY..Calendar.SATURDAY (1..7).
             */
            fun fromDayIndex(dayIndex: Int): Day = values().first { it.dayIndex == dayIndex }
        }
    }

    /** The days from [start] up to [end] (open-ended without one), whole days included. */
    data class Period(val start: Timestamp, val end: Timestamp?) : Serializable {
        /**
         * Both ends are inclusive: start.startOfDay() itself and end.endOfDay() itself are inside.
         * A null end sets no upper bound.
         */
        fun contains(timestamp: Timestamp): Boolean =
            !timestamp.isBefore(start.startOfDay()) && (end == null || !timestamp.isAfter(end.endOfDay()))
    }
}
