package velrato.android.features.habits.domain

import androidx.annotation.StringRes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.domain.UserDetails
import velrato.android.features.habits.domain.db.HabitRepository
import velrato.android.features.habits.domain.model.habit.HabitWeek
import javax.inject.Inject

/** What the habit reminder is based on: the user's habits with this week's days. */
class HabitReminderInteractor @Inject constructor(
    private val habitRepository: HabitRepository,
    val userDetails: UserDetails
) {

    /** Every habit with its days of the current week; empty when the user has no habits. */
    suspend fun getHabitWeeks(): List<HabitWeek> = withContext(Dispatchers.IO) {
        // Runs on the IO dispatcher. One "today" serves all habits, so every habit gets the same
        // week. The habits are read once, then one day query runs per habit.
        val today = Timestamp.now()
        habitRepository.getHabits().map { habit ->
            HabitWeek(habit, habitRepository.getDays(habit.id, today.startOfWeek(), today.endOfWeek()))
        }
    }

    /** A reminder text for [case]; [usesName]: the text takes the user's name as its argument. */
    class HabitReminder(
        @StringRes val textResId: Int,
        val case: Case,
        val usesName: Boolean,
        val prefix: String = "",
        val suffix: String = ""
    ) {
        /** How today went: whether something was done, and whether more is still planned. */
        enum class Case { NONE_DONE_NONE_PLANNED, NONE_DONE_SOME_PLANNED, SOME_DONE_NONE_PLANNED, SOME_DONE_SOME_PLANNED }
    }
}
