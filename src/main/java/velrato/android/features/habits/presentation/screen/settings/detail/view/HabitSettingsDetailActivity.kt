/*
 * Shows and edits one habit's daily goal and, for some habit types, its preferred days. The habit
 * travels in the launching intent; onCreate injects the presenter, builds a
 * HabitSettingsDetailItem whose goal range, step and unit text depend on the habit type, stores it
 * in the presenter and draws it through the View methods. Tapping the goal row opens a picker
 * dialog, and the confirmed value is kept in presenter.modifiedDailyGoal and shown again. Closing
 * goes through presenter.onFinish, and the activity really closes only when finishWithAnimation
 * runs.
 */
package velrato.android.features.habits.presentation.screen.settings.detail.view

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import velrato.android.common.data.Language
import velrato.android.common.data.analytics.AnalyticsScreen
import velrato.android.common.extensions.UIExtensionsUtils
import velrato.android.common.extensions.gone
import velrato.android.common.extensions.onClick
import velrato.android.common.extensions.setPaddingWithToolbar
import velrato.android.common.extensions.visible
import velrato.android.common.injection.CommonInjector
import velrato.android.common.presentation.base.BaseActivity
import velrato.android.common.presentation.widget.dialog.ValueFloatDialog
import velrato.android.common.presentation.widget.dialog.base.OkCancelDialog
import velrato.android.common.presentation.widget.dialog.unit.UnitPickerDialog
import velrato.android.common.presentation.widget.picker.Increment
import velrato.android.features.habits.domain.model.habit.Habit
import velrato.android.features.habits.domain.model.habit.HabitType
import velrato.android.features.habits.injection.component.HabitActivityComponent
import velrato.android.features.habits.presentation.screen.settings.detail.model.HabitSettingsDetailItem
import velrato.android.features.habits.presentation.screen.settings.detail.presenter.HabitSettingsDetailPresenter
import velrato.android.virtuagym.pro.base54.R
import kotlinx.android.synthetic.main.activity_habit_settings_detail.*
import java.text.NumberFormat
import javax.inject.Inject

class HabitSettingsDetailActivity : BaseActivity(), HabitSettingsDetailPresenter.View {

    @Inject
    lateinit var presenter: HabitSettingsDetailPresenter

    /**
     * Reads the extra again on every access, under the same key createIntent writes. If the extra
     * is missing, the non-null cast throws, so this activity must be started with an intent from
     * createIntent.
     */
    override val habit: Habit
        get() {
            return intent.getSerializableExtra("extra_habit") as Habit
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_habit_settings_detail)

        (CommonInjector.componentProvider.getComponent(HabitActivityComponent::class, this) as HabitActivityComponent)
            .inject(this)

        // The title can only be set after setSupportActionBar, because supportActionBar is null
        // until then.
        setSupportActionBar(toolbar)
        displayBackArrow(toolbar)
        supportActionBar?.title = resources.getString(habit.getType().getNameResId())

        scroll_view.setPaddingWithToolbar(toolbar)
        setSystemUI(BaseActivity.SystemUiDisplayOptions.WHITE_STATUSBAR_REGULAR_NAV)
        setNavigationBarColor(R.color.white_fifty_percent_alpha, screen_container)

        UIExtensionsUtils.fixScrollViewInsideScrollViewBug(scroll_view)

        // Only registers the click handler. The handler reads presenter.settingsDetailItem, which
        // is assigned further down in onCreate, before any tap can happen.
        initDailyGoal()

        // Set before the presenter.view calls below, which draw the screen through this activity.
        presenter.view = this
        // Fails early when the detail interactor has not been injected
        presenter.detailInteractor
        // Cached in a local so the intent extra is read once for the type lookup and the item.
        val habit = this.habit
        val habitType = habit.getType()

        // Used as an expression, so every HabitType must have a branch. STEPS allows 1000 to 50000
        // in steps of 500 and passes false, which hides the preferred days. CARDIO and STRENGTH
        // use a linear step within 1–300 minutes and 1–99 sets.
        val item: HabitSettingsDetailItem = when (habitType) {
            HabitType.STEPS -> HabitSettingsDetailItem(
                habit,
                R.string.habit_steps_description_long,
                R.string.habit_steps_world_health_organization_advice,
                1000f,
                50000f,
                Increment.getIncrement(500f),
                R.plurals.steps_only_text,
                false
            )

            HabitType.CARDIO -> HabitSettingsDetailItem(
                habit,
                R.string.habit_cardio_description_long,
                R.string.habit_cardio_world_health_organization_advice,
                1f,
                300f,
                Increment.getLinearIncrement(),
                R.plurals.duration_minutes_only_text
            )

            HabitType.STRENGTH -> HabitSettingsDetailItem(
                habit,
                R.string.habit_strength_description_long,
                R.string.habit_strength_world_health_organization_advice,
                1f,
                99f,
                Increment.getLinearIncrement(),
                R.plurals.sets_only_text
            )
        }

        presenter.settingsDetailItem = item
        // Starts as the saved target, so the fallback in initDailyGoal's handler is used only if
        // this becomes null.
        presenter.modifiedDailyGoal = item.habit.target
        presenter.view.showIcon(presenter.settingsDetailItem)
        presenter.view.showDescription(presenter.settingsDetailItem)
        presenter.view.showDailyGoalValue(
            presenter.settingsDetailItem,
            presenter.settingsDetailItem.habit.target
        )
        presenter.view.showWorldHealthOrganizationAdvice(presenter.settingsDetailItem)

        val settingsDetailItem = presenter.settingsDetailItem
        if (settingsDetailItem.showPreferredDays) {
            presenter.view.setSelectedDays(settingsDetailItem.habit.plannedDays)
            presenter.view.showPreferredDays()
        } else {
            presenter.view.hidePreferredDays()
        }
    }

    private fun initDailyGoal() {
        // The picker opens at the last value the user confirmed, or at the saved target if there
        // is none.
        dialy_goal_holder.onClick {
            showDailyGoalPicker(
                presenter.settingsDetailItem,
                presenter.modifiedDailyGoal ?: presenter.settingsDetailItem.habit.target
            )
        }
    }

    override fun onPause() {
        super.onPause()
        // Clears the presenter's pending subscriptions while the screen is paused, so their
        // results do not reach the view.
        presenter.compositeSubscription.clear()
    }

    override fun onResume() {
        super.onResume()
        presenter.analyticsInteractor.trackScreen(AnalyticsScreen.HABITS_SETTINGS_DETAIL)
    }

    override fun showIcon(item: HabitSettingsDetailItem) {
        icon.setImageResource(item.habit.getType().getIconResId())
    }

    override fun showDescription(item: HabitSettingsDetailItem) {
        UIExtensionsUtils.showText(
            description,
            resources.getString(item.descriptionResId)
        )
    }

    override fun showDailyGoalValue(item: HabitSettingsDetailItem, newValue: Float) {
        // The plural form is chosen from the value cut down to an integer. For example, 10000f
        // with the steps plural gives the plural word, and the number is formatted for the app's
        // locale, such as "10,000" in English.
        val text = resources.getQuantityString(item.dailyGoalUnitResId, newValue.toInt())
        daily_goal_value.text = "${NumberFormat.getNumberInstance(Language.getLocale()).format(newValue)} $text"
    }

    override fun showDailyGoalPicker(item: HabitSettingsDetailItem, currentDailyGoal: Float) {
        val dailyGoalDialog = UnitPickerDialog(this)
        // Quantity 2 asks for the plural form, which is used as the unit label whatever value is
        // picked.
        val pluralText: String = resources.getQuantityString(item.dailyGoalUnitResId, 2)
        dailyGoalDialog.unitLabel = pluralText
        // The float bounds are cut down to integers for the picker. For STEPS this gives 1000 to
        // 50000.
        dailyGoalDialog.minValue = item.dailyGoalMin.toInt()
        dailyGoalDialog.maxValue = item.dailyGoalMax.toInt()
        dailyGoalDialog.stepSize = item.dailyGoalIncrement
        dailyGoalDialog.defaultValue = currentDailyGoal

        dailyGoalDialog.title = resources.getString(R.string.habit_set_daily_goal)
        dailyGoalDialog.listener = object : OkCancelDialog.Listener {

            override fun onCancelClicked(dialog: Dialog?) {
                dialog?.dismiss()
            }

            override fun onOkClicked(dialog: Dialog?) {
                // Assumes the dialog passed back is a ValueFloatDialog. The value is stored before
                // dismissing, so a later tap on the goal row reopens the picker at this value.
                val valueDialog = dialog as ValueFloatDialog
                val value = valueDialog.value
                presenter.modifiedDailyGoal = value
                presenter.view.showDailyGoalValue(presenter.settingsDetailItem, value)
                valueDialog.dismiss()
            }
        }

        dailyGoalDialog.show()
    }

    override fun showWorldHealthOrganizationAdvice(item: HabitSettingsDetailItem) {
        habit_world_health_organization_advice.setText(item.worldHealthOrganizationAdvice)
    }

    override fun showPreferredDays() {
        preferred_days.visible()
    }

    override fun getSelectedDays(): Set<Int> {
        return preferred_days.selectedDays
    }

    /**
     * Days are turned into their day indices before reaching the picker view, which works with
     * integer indices, as getSelectedDays shows.
     */
    override fun setSelectedDays(days: Set<Habit.Day>) {
        preferred_days.setSelectedDays(days.map { it.dayIndex }.toMutableSet())
    }

    /**
     * The label, picker and bottom divider are hidden together, so no empty section is left
     * behind.
     */
    override fun hidePreferredDays() {
        preferred_days_label.gone()
        preferred_days.gone()
        dialy_goal_divide_line_bottom.gone()
    }

    /**
     * Every close request, including the back arrow, goes to the presenter instead of closing at
     * once.
     */
    override fun finish() {
        presenter.onFinish()
    }

    override fun finishWithAnimation() {
        // Calls super.finish rather than finish, because the overridden finish would call
        // presenter.onFinish again.
        super.finish()
        overridePendingTransition(R.anim.push_in_from_background_right, R.anim.push_out_to_right)
    }

    companion object {
        /**
         * The habit is stored under the key that the habit getter reads back with
         * getSerializableExtra.
         */
        fun createIntent(context: Context, habit: Habit): Intent =
            Intent(context, HabitSettingsDetailActivity::class.java).putExtra("extra_habit", habit)
    }
}
