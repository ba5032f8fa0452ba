/*
 * Checks the habit settings detail screen against a real database under Robolectric. Each test
 * saves a habit, opens the activity with an intent for that habit, and changes the goal or
 * preferred days through its views. It then finishes the activity and reads the habit back from
 * the repository to see what was saved. The test database starts empty for each test, so the habit
 * ids used here do not collide.
 */
package velrato.android.features.habits

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.domain.db.DatabaseHelper
import velrato.android.common.presentation.widget.dialog.unit.UnitPickerDialog
import velrato.android.features.habits.domain.db.HabitRepository
import velrato.android.features.habits.domain.model.habit.Habit
import velrato.android.features.habits.domain.model.habit.HabitType
import velrato.android.features.habits.presentation.screen.settings.detail.view.HabitSettingsDetailActivity
import velrato.android.features.habits.presentation.widget.PreferredDaysView
import velrato.android.virtuagym.pro.base54.R
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class HabitSettingsDetailActivityTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val habits = HabitRepository(DatabaseHelper(context))

    /**
     * The habit is saved first, because the screen is opened for a stored habit and the test later
     * reads that same row back.
     */
    private fun open(habit: Habit): HabitSettingsDetailActivity {
        habits.save(habit)
        return Robolectric.buildActivity(HabitSettingsDetailActivity::class.java,
            HabitSettingsDetailActivity.createIntent(context, habit)).setup().get()
    }

    private fun goal(activity: HabitSettingsDetailActivity) = activity.findViewById<TextView>(R.id.daily_goal_value).text.toString()

    @Test
    fun theGoalPickerSavesFifteenHundredSteps() {
        // A steps habit with a target of 1000, no planned days and a period that starts now with
        // no end.
        val activity = open(Habit(3, HabitType.STEPS, 1000f, emptySet(), Habit.Period(Timestamp.now(), null)))
        assertEquals("Steps", activity.supportActionBar!!.title)
        assertEquals("1,000 steps", goal(activity))
        // The preferred-days view is hidden for steps but shown for cardio in the next test.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.preferred_days).visibility)

        activity.findViewById<View>(R.id.dialy_goal_holder).performClick()
        val picker = ShadowDialog.getLatestDialog() as UnitPickerDialog
        // The first and last picker entries are 1,000 and 50,000. Index 1 gives 1,500 below, so
        // the values rise by 500.
        assertEquals(listOf("1,000", "50,000"), picker.picker.displayedValues.let { listOf(it.first(), it.last()) })
        picker.picker.value = 1
        picker.findViewById<Button>(R.id.dialog_ok).performClick()
        assertEquals("1,500 steps", goal(activity))

        // The new target is read back from the repository only after finish, where the screen is
        // expected to have saved it.
        activity.finish()
        assertTrue(activity.isFinishing)
        assertEquals(1500f, habits.getHabits().single { it.id == 3L }.target)
    }

    @Test
    fun cardioKeepsItsPreferredDaysAndSavesThePickedOnes() {
        val activity = open(Habit(4, HabitType.CARDIO, 30f, setOf(Habit.Day.MONDAY), Habit.Period(Timestamp.now(), null)))
        assertEquals("30 minutes", goal(activity))
        val days = activity.findViewById<PreferredDaysView>(R.id.preferred_days)
        assertEquals(setOf(Calendar.MONDAY), days.selectedDays)

        (days.getChildAt(0) as CheckBox).let { if (it.isChecked) days.getChildAt(2) else it }.performClick()
        val picked = days.selectedDays
        activity.finish()

        assertEquals(2, picked.size)
        // selectedDays holds Calendar weekday constants, and the saved days are compared through
        // their dayIndex.
        assertEquals(picked, habits.getHabits().single { it.id == 4L }.plannedDays.map { it.dayIndex }.toSet())
        // Changing days leaves the goal target at 30.
        assertEquals(30f, habits.getHabits().single { it.id == 4L }.target)
    }
}
