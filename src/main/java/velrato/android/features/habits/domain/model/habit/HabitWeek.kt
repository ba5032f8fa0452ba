package velrato.android.features.habits.domain.model.habit

import velrato.android.common.data.unit.Timestamp

/** One week of a habit: its days with what was planned and done on each. */
class HabitWeek(val habit: Habit, val days: List<HabitDay>)

/** What the habit asked for on [date] ([amountPlanned]) and what the user did ([amountDone]); an excluded day is skipped. */
class HabitDay(val date: Timestamp, val amountDone: Int, val amountPlanned: Int, private val excluded: Boolean = false) {
    /**
     * Defaults to false, so a day built without the flag is never excluded.
     */
    fun isExcluded(): Boolean = excluded
}
