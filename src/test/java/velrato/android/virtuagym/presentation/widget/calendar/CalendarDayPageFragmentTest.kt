/*
 * Drives a calendar day page fragment in Robolectric against the same database it reads, checking
 * the rows it lists and what its row actions do to the stored activities. save and plan write
 * activities for a day, start attaches the page for that day and lets the looper settle, rows lays
 * the list out and reads each row as "name|details", and act taps a row and then an entry of the
 * page's actions sheet. Each test signs in user 1, saves data and only then starts the page, so
 * the page loads what was saved; the assertions read the repository back day by day.
 */
package velrato.android.virtuagym.presentation.widget.calendar

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import velrato.android.activity_core.domain.db.activity.ActivityRepository
import velrato.android.activity_core.domain.model.activity.Activity
import velrato.android.common.domain.db.DatabaseHelper
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.domain.UserDetails
import velrato.android.virtuagym.presentation.screen.diary.detail.presenter.TrainingDetailsPresenter
import velrato.android.virtuagym.presentation.screen.diary.detail.view.TrainingDetailsActivity
import velrato.android.virtuagym.presentation.screen.diary.overview.model.DiaryWorkoutItem
import velrato.android.virtuagym.presentation.screen.training.onboarding.view.TrainingDetailsOnboardingActivity
import velrato.android.virtuagym.presentation.widget.calendar.view.daypager.view.CalendarDayPageFragment
import velrato.android.virtuagym.pro.base54.R

@RunWith(RobolectricTestRunner::class)
class CalendarDayPageFragmentTest {

    /**
     * JUnit makes a new instance of the class for each test, so every test gets its own freshly
     * set up activity, repository and date.
     */
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    /**
     * Writes and reads through the activity's database, so the changes made by the page's actions
     * can be checked here.
     */
    private val repository = ActivityRepository(DatabaseHelper(activity))
    /**
     * Start of today, so plusDays(1) and the day bounds in activitiesOn stay on whole days.
     */
    private val today = Timestamp.now().startOfDay()

    /**
     * Suffix for the first Activity argument, so each saved activity gets a distinct one: a0, a1,
     * a2 and so on.
     */
    private var guids = 0

    /** Saves an activity planned on [day], as a sync would. */
    private fun save(day: Timestamp, title: String, userId: Long = 1, planId: Long? = null) = repository.save(Activity("a${guids++}",
        "s", 0, day.millis, 0, 0, 0.0, emptyList(), userId = userId, title = title, planId = planId, planName = planId?.let { "Legs" }))

    /**
     * Puts the activity into plan 7, which save names Legs; the page shows one plan's activities
     * on one day as a single row, such as "Legs|2 activities".
     */
    private fun plan(day: Timestamp, title: String) = save(day, title, planId = 7)

    private fun start(day: Timestamp): CalendarDayPageFragment {
        // The page reads its day from the serializable extra_timestamp argument.
        val page = CalendarDayPageFragment().apply { arguments = Bundle().apply { putSerializable("extra_timestamp", day) } }
        // commitNow creates the view at once, and the idle that follows lets the page finish
        // loading its rows before the test reads them.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        idle()
        return page
    }

    private fun rows(page: CalendarDayPageFragment): List<String> {
        val list = page.requireView().findViewById<RecyclerView>(R.id.list)
        // Children exist only after a layout pass; a 2000 px tall layout leaves room for every row
        // these tests save.
        list.measure(0, 0); list.layout(0, 0, 320, 2000)
        // Each row reads as name and details joined by a bar, for example Run|Planned.
        return list.children().map { it.findViewById<TextView>(R.id.diary_item_name).text.toString() + "|" + it.findViewById<TextView>(R.id.diary_item_details).text }
    }

    /** Taps the row, then the action in its sheet. */
    private fun act(page: CalendarDayPageFragment, row: Int, action: Int) {
        // Tapping a row opens page.actionsSheet for that row; row counts laid-out children, so it
        // is the on-screen position.
        page.requireView().findViewById<RecyclerView>(R.id.list).getChildAt(row).performClick()
        idle()
        // The action is found by its label text, so the label must equal the string resource
        // passed in.
        page.actionsSheet.requireView().let { it as android.view.ViewGroup }.children()
            .first { (it as TextView).text == activity.getString(action) }.performClick()
        idle()
    }

    /**
     * User 1's activities from the start to the end of the given day.
     */
    private fun activitiesOn(day: Timestamp) = repository.findBetween(1, day.startOfDay(), day.endOfDay())

    @Test
    fun listsTheDaysItemsDeletesAWorkoutOnThisDayOnlyAndMarksAnActivityDone() {
        UserDetails(activity).signIn(1, "member@example.com")
        // Two activities of plan 7 today make one workout row; tomorrow's Squat is the same plan
        // on another day.
        plan(today, "Squat"); plan(today, "Lunge"); plan(today.plusDays(1), "Squat")
        save(today, "Run")
        // Belongs to user 2, so the page for the signed-in user 1 leaves it out, as the first
        // assertion shows.
        save(today, "Someone else's", userId = 2)
        val page = start(today)
        assertEquals(listOf("Legs|2 activities", "Run|Planned"), rows(page))

        act(page, 0, R.string.calendar_action_delete)
        // a workout of two activities asks how much to delete, then confirms
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        idle()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.dialog_ok).performClick()
        // Twenty looper steps of 50 ms, so delayed work after the confirmation has run before the
        // checks.
        idle(1000)
        assertEquals(listOf("Run"), activitiesOn(today).map { it.title })
        assertEquals(listOf("Squat"), activitiesOn(today.plusDays(1)).map { it.title })
        assertEquals(listOf("Run|Planned"), rows(page))

        // With the workout gone, Run is row 0.
        act(page, 0, R.string.calendar_action_mark_as_done)
        // single fails unless exactly one activity is left today.
        assertTrue(activitiesOn(today).single().isDone)
        assertEquals(listOf("Run|Done"), rows(page))
    }

    @Test
    fun workoutMovesToThePickedDayWithAllItsActivitiesAndAnEmptyDayShowsItsAction() {
        UserDetails(activity).signIn(1, "member@example.com")
        plan(today, "Squat"); plan(today, "Lunge")
        val page = start(today)

        act(page, 0, R.string.calendar_action_move)
        // The month sheet is the only tagged fragment other than the actions sheet; start adds the
        // page without a tag, so the page is never picked here.
        val sheet = activity.supportFragmentManager.fragments.first { it.tag != null && it !== page.actionsSheet }
        val pager = sheet.requireView().findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.view_pager)
        // Moves the sheet one month on, so day 1 is the first of next month.
        sheet.requireView().findViewById<View>(R.id.next_button).performClick()
        idle()
        pager.shownMonth().day(1).performClick()
        idle(1000)

        assertTrue(activitiesOn(today).isEmpty())
        // First day of the month after today's, the day the workout was moved to.
        val firstOfNextMonth = activitiesOn(Timestamp(today.calendar.apply { set(java.util.Calendar.DAY_OF_MONTH, 1); add(java.util.Calendar.MONTH, 1) }.timeInMillis))
        // Both activities of the workout moved, in the order they were saved.
        assertEquals(listOf("Squat", "Lunge"), firstOfNextMonth.map { it.title })
        val empty = page.requireView().findViewById<View>(R.id.no_content_view)
        // With nothing left today, the page shows its empty view with the action text for today
        // and later days.
        assertEquals(View.VISIBLE, empty.visibility)
        assertEquals(activity.getString(R.string.calender_widget_no_data_today_future_action),
            empty.findViewById<TextView>(R.id.no_content_button_text).text)
    }

    @Test
    fun openingAWorkoutShowsTheTrainingOnboardingFirstThenTheDaysTraining() {
        UserDetails(activity).signIn(1, "member@example.com")
        plan(today, "Squat")
        // Opening a workout row starts an activity from the page's host.
        act(start(today), 0, R.string.calendar_action_open)

        // The first screen started is the onboarding, which carries the training screen's intent
        // inside it as its forward intent.
        val onboarding = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(TrainingDetailsOnboardingActivity::class.java.name, onboarding.component!!.className)
        val training = onboarding.getParcelableExtra<Intent>(TrainingDetailsOnboardingActivity.EXTRA_FORWARD_INTENT)!!
        assertEquals(TrainingDetailsActivity::class.java.name, training.component!!.className)
        assertEquals(TrainingDetailsPresenter.DisplayState.PLAN, training.getSerializableExtra(TrainingDetailsActivity.EXTRA_DISPLAY_STATE))
        // 7 is the planId that plan() saves, so the training screen receives the workout's plan.
        assertEquals(7L, (training.getSerializableExtra(TrainingDetailsActivity.EXTRA_DIARY_WORKOUT_ITEM) as DiaryWorkoutItem).planInstanceLocalId)
    }
}
