package velrato.android.features.habits.domain.model.habit

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import velrato.android.virtuagym.pro.base54.R

/** The kinds of daily habit: a number of steps, minutes of cardio or strength sets a day. */
enum class HabitType(@StringRes private val nameResId: Int, @DrawableRes private val iconResId: Int) {
    /**
     * Declaration order sets the ordinals and the order values() returns, so reordering changes
     * both.
     */
    STEPS(R.string.habit_steps, R.drawable.ic_habit_steps),
    CARDIO(R.string.habit_cardio, R.drawable.ic_habit_cardio),
    STRENGTH(R.string.habit_strength, R.drawable.ic_habit_strength);

    @StringRes
    fun getNameResId(): Int = nameResId

    @DrawableRes
    fun getIconResId(): Int = iconResId
}
