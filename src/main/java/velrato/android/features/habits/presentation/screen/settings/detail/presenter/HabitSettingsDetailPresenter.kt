/*
 * Holds the state of one habit's settings screen and, when the screen closes, passes the goal and
 * days to the interactor. The view and the settings item are lateinit, so both must be set before
 * onFinish runs. onFinish then reads the user's choices from the view, falls back to the habit's
 * own values where nothing was changed, saves, and only then closes the screen.
 */
package velrato.android.features.habits.presentation.screen.settings.detail.presenter

import rx.subscriptions.CompositeSubscription
import velrato.android.common.data.analytics.FirebaseAnalyticsInteractor
import velrato.android.features.habits.domain.HabitSettingsDetailInteractor
import velrato.android.features.habits.domain.model.habit.Habit
import velrato.android.features.habits.presentation.screen.settings.detail.model.HabitSettingsDetailItem
import javax.inject.Inject

/** Keeps the daily goal the user picks and saves it, with the picked days, when the screen closes. */
class HabitSettingsDetailPresenter @Inject constructor(
    val detailInteractor: HabitSettingsDetailInteractor,
    val analyticsInteractor: FirebaseAnalyticsInteractor
) {

    lateinit var view: View

    lateinit var settingsDetailItem: HabitSettingsDetailItem

    /**
     * Stays null until the user picks a goal, and onFinish then saves the habit's current target
     * instead.
     */
    var modifiedDailyGoal: Float? = null

    val compositeSubscription = CompositeSubscription()

    /** Saves the goal (and the days, where the habit has them) and closes the screen. */
    fun onFinish() {
        val habit = settingsDetailItem.habit
        // When the screen hides day picking, the habit's planned days are saved as they are, so
        // such a habit keeps its days.
        val days = if (settingsDetailItem.showPreferredDays) {
            // Each selected index must be a Calendar.DAY_OF_WEEK value, because fromDayIndex
            // throws for any other number; toSet leaves each day once.
            view.getSelectedDays().map { Habit.Day.fromDayIndex(it) }.toSet()
        } else habit.plannedDays
        detailInteractor.saveSettings(habit, modifiedDailyGoal ?: habit.target, days)
        // The screen closes only after saveSettings has been called.
        view.finishWithAnimation()
    }

    interface View {
        val habit: Habit
        fun showIcon(item: HabitSettingsDetailItem)
        fun showDescription(item: HabitSettingsDetailItem)
        fun showDailyGoalValue(item: HabitSettingsDetailItem, newValue: Float)
        fun showDailyGoalPicker(item: HabitSettingsDetailItem, currentDailyGoal: Float)
        fun showWorldHealthOrganizationAdvice(item: HabitSettingsDetailItem)
        fun showPreferredDays()
        fun hidePreferredDays()
        fun getSelectedDays(): Set<Int>
        fun setSelectedDays(days: Set<Habit.Day>)
        fun finishWithAnimation()
    }
}
