/*
 * Tests the workout plan history screen and the current plan card against plans written straight
 * to the database. plan() saves a definition, schedules it over days counted from today, and adds
 * one activity per day with the first ones marked done, so each test sets progress with small
 * numbers. startHistory() waits for rows or the empty state, then lays the list out at a large
 * fixed size so every row becomes a child. Preference flags for pro users and developer builds are
 * written before a screen or card is created, to choose which state it shows.
 */
package velrato.android.virtuagym.presentation.screen.workout

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import velrato.android.activity_core.domain.db.activity.ActivityRepository
import velrato.android.activity_core.domain.model.activity.Activity as PlannedActivity
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.domain.AppSettings
import velrato.android.common.domain.UserDetails
import velrato.android.common.domain.db.DatabaseHelper
import velrato.android.common.presentation.resource.ResourceRetriever
import velrato.android.virtuagym.domain.db.workoutplan.WorkoutPlanRepository
import velrato.android.virtuagym.presentation.screen.workout.history.view.WorkoutHistoryActivity
import velrato.android.virtuagym.presentation.widget.card.currentworkoutplan.model.CurrentWorkoutPlanMapper
import velrato.android.virtuagym.presentation.widget.card.currentworkoutplan.view.CurrentWorkoutPlanCard
import velrato.android.virtuagym.pro.base54.R
import java.time.Duration
import javax.inject.Provider

@RunWith(RobolectricTestRunner::class)
class WorkoutsTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val database = DatabaseHelper(context)
    private val plans = WorkoutPlanRepository(database, Provider {
        CurrentWorkoutPlanMapper().apply { resourceRetriever = ResourceRetriever(context) }
    })
    private val activities = ActivityRepository(database)
    private val today = Timestamp.now().startOfDay()

    /** A plan from [startDay] to [endDay] (days from today) with [done] of [total] activities done. */
    private fun plan(name: String, startDay: Int, endDay: Int, done: Int, total: Int): Long {
        // The returned instance id ties the activities to this scheduled run of the plan.
        val instanceId = plans.schedule(plans.saveDefinition(name, null), today.plusDays(startDay), today.plusDays(endDay))
        for (i in 0 until total) {
            // Activity i falls on day startDay + i and is done when i < done; the name plus the
            // index keeps each id distinct.
            activities.save(PlannedActivity("$name-$i", "session", 1, today.plusDays(startDay + i).millis, 0, 0, 0.0,
                emptyList(), planId = instanceId, isDone = i < done))
        }
        return instanceId
    }

    private fun idleUntil(condition: () -> Boolean) {
        for (i in 0 until 60) {
            if (condition()) return
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
    }

    private fun startHistory(): Pair<Activity, RecyclerView> {
        val activity = Robolectric.buildActivity(WorkoutHistoryActivity::class.java, Intent()).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.list)
        // Waits for either rows or the visible empty state, since a history with no plans never
        // gets children.
        idleUntil { list.childCount > 0 || activity.findViewById<View>(R.id.no_content).visibility == View.VISIBLE }
        // A RecyclerView only has children for laid-out rows, so a 1080 × 8000 pixel layout makes
        // room for every row before rows are looked up by index or title.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 8000)
        return activity to list
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Throws NoSuchElementException when no laid-out row has that title.
     */
    private fun rowOf(list: RecyclerView, title: String): View =
        (0 until list.childCount).map { list.getChildAt(it) }.first { it.text(R.id.title) == title }

    @Test
    fun historyShowsPastCurrentAndFuturePlansWithTheirRangesAndProgress() {
        plan("Old", -6, -3, 3, 3)
        plan("Now", -1, 2, 1, 4)
        plan("Next", 2, 6, 0, 2)

        val (_, list) = startHistory()

        // Rows run from the latest start to the earliest.
        assertEquals(listOf("Next", "Now", "Old"), (0 until list.childCount).map { list.getChildAt(it).text(R.id.title) })
        val old = rowOf(list, "Old")
        assertEquals("Started 6 days ago, ended 3 days ago", old.text(R.id.duration))
        // "Old" has all 3 of 3 done and lies in the past. It shows the completed text, hides its
        // progress, fades to 0.8 alpha and gets a colour filter on its image.
        assertEquals("Completed - 3 exercises done", old.text(R.id.completed_text))
        assertEquals(View.GONE, old.findViewById<View>(R.id.progress).visibility)
        assertEquals(0.8f, old.alpha)
        assertNotNull(old.findViewById<android.widget.ImageView>(R.id.image).colorFilter)

        val now = rowOf(list, "Now")
        assertEquals("Started yesterday, ends in 2 days", now.text(R.id.duration))
        assertEquals("1 exercises done", now.text(R.id.done_exercises))
        // One of four activities done gives 25%.
        assertEquals("25%", now.text(R.id.done_percentage))
        assertEquals(25, now.findViewById<ProgressBar>(R.id.progress).progress)
        assertEquals(1f, now.alpha)
        assertNull(now.findViewById<android.widget.ImageView>(R.id.image).colorFilter)

        assertEquals("Starts in 2 days, ends in 6 days", rowOf(list, "Next").text(R.id.duration))
    }

    @Test
    fun historyStopsARunningPlanFromTodayOrDeletesItAfterConfirmation() {
        val running = plan("Now", -2, 3, 0, 5)
        plan("Old", -10, -3, 0, 2)
        val (activity, list) = startHistory()
        // Without the pro flag the add button is hidden but keeps its space.
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.add_workout_button).visibility)

        rowOf(list, "Now").findViewById<View>(R.id.remove_button).performClick()
        val options = ShadowDialog.getLatestDialog() as AlertDialog
        // A running plan offers both stop and delete, and position 0 stops it.
        assertEquals(listOf("Stop from today on", "Delete the whole workout"),
            (0 until options.listView.adapter.count).map { options.listView.adapter.getItem(it).toString() })
        shadowOf(options.listView).performItemClick(0)
        val confirmation = ShadowDialog.getLatestDialog()
        confirmation.findViewById<Button>(R.id.dialog_ok).performClick()
        // The row's text switching to "ended" shows the stop has reached the list.
        idleUntil { rowOf(list, "Now").text(R.id.duration).contains("ended") }

        val stopped = plans.findAll().first { it.planInstanceId == running }
        // The end moves to the end of yesterday. Whole seconds are compared, so millisecond
        // remainders do not matter.
        assertEquals(today.plusDays(-1).endOfDay().millis / 1000, stopped.endDate.millis / 1000)
        // Of the five activities on days -2 to 2, only the two before today are still counted.
        assertEquals(2, stopped.exerciseCount)

        rowOf(list, "Old").findViewById<View>(R.id.remove_button).performClick()
        val onlyDelete = ShadowDialog.getLatestDialog() as AlertDialog
        // A finished plan offers only one option, deletion, which is again confirmed with the
        // dialog's OK button.
        assertEquals(1, onlyDelete.listView.adapter.count)
        shadowOf(onlyDelete.listView).performItemClick(0)
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.dialog_ok).performClick()
        idleUntil { list.childCount == 1 }
        assertEquals(listOf("Now"), plans.findAll().map { it.title })
    }

    @Test
    fun historyWithoutPlansShowsTheEmptyStateAndAProUserMayAddOne() {
        // With the pro flag and no plans, the empty state replaces the list and the add button
        // shows.
        context.getSharedPreferences(UserDetails.PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(UserDetails.KEY_PRO, true).commit()
        val (activity, list) = startHistory()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.no_content).visibility)
        assertEquals(View.GONE, list.visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.add_workout_button).visibility)
    }

    private fun showCard(): CurrentWorkoutPlanCard {
        // A plain Activity hosts the card, which is built with an empty attribute set. The card
        // loads its own data and hides its loader with INVISIBLE when done.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val card = CurrentWorkoutPlanCard(host, Robolectric.buildAttributeSet().build())
        host.setContentView(LinearLayout(host).apply { addView(card) })
        idleUntil { card.findViewById<View>(R.id.loader).visibility == View.INVISIBLE }
        return card
    }

    @Test
    fun cardShowsTodaysPlanWithItsDoneExercisesFromTheDatabase() {
        plan("Strong legs", -1, 5, 1, 3)

        val card = showCard()

        assertEquals("Strong legs", card.text(R.id.current_workout_name))
        assertEquals("1 exercises done", card.text(R.id.current_workout_exercises_done))
        // One of three done gives 33, the 33.3% progress cut to a whole number.
        assertEquals(33, card.findViewById<ProgressBar>(R.id.current_workout_progress).progress)
        assertEquals(View.GONE, card.findViewById<View>(R.id.promotion_container).visibility)
    }

    @Test
    fun cardWithoutAPlanPromotesPlansOrShowsTheEmptyStateInDeveloperBuilds() {
        // "Over" ended two days ago, so no plan is current.
        plan("Over", -9, -2, 0, 1)
        val card = showCard()
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.promotion_container).visibility)
        assertEquals("Get a personal workout plan", card.text(R.id.promotion_text))

        // The developer flag is set only after the first card exists, and a new card is built to
        // show the empty state in place of the promotion.
        context.getSharedPreferences(AppSettings.SETTINGS, Context.MODE_PRIVATE).edit().putBoolean(AppSettings.KEY_DEVELOPER_APP, true).commit()
        val developerCard = showCard()
        assertEquals(View.VISIBLE, developerCard.findViewById<View>(R.id.no_content).visibility)
        assertEquals("No workout plan yet", developerCard.findViewById<View>(R.id.no_content).text(R.id.text))
        assertEquals(View.GONE, developerCard.findViewById<View>(R.id.workout_content).visibility)
    }
}
