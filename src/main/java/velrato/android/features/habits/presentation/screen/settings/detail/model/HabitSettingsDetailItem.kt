package velrato.android.features.habits.presentation.screen.settings.detail.model

import androidx.annotation.PluralsRes
import androidx.annotation.StringRes
import velrato.android.common.presentation.widget.picker.Increment
import velrato.android.features.habits.domain.model.habit.Habit

/** What the settings screen shows of a habit: its texts, the daily goal's range and unit, and whether days are picked. */
class HabitSettingsDetailItem(
    val habit: Habit,
    @StringRes val descriptionResId: Int,
    @StringRes val worldHealthOrganizationAdvice: Int,
    val dailyGoalMin: Float,
    val dailyGoalMax: Float,
    val dailyGoalIncrement: Increment,
    @PluralsRes val dailyGoalUnitResId: Int,
    val showPreferredDays: Boolean = true
)
