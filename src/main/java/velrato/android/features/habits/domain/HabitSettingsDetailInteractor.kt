/*
 * Writes a copy of the habit with the new target and planned days through the repository, which
 * replaces the stored row that has the same id.
 */
package velrato.android.features.habits.domain

import velrato.android.features.habits.domain.db.HabitRepository
import velrato.android.features.habits.domain.model.habit.Habit
import javax.inject.Inject

/** Saves a habit's settings. */
class HabitSettingsDetailInteractor @Inject constructor(private val habitRepository: HabitRepository) {

    fun saveSettings(habit: Habit, dailyGoal: Float, plannedDays: Set<Habit.Day>) {
        habitRepository.save(habit.copy(target = dailyGoal, plannedDays = plannedDays))
    }
}
