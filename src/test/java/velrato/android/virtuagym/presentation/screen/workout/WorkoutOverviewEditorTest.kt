/*
 * Exercises the workout browser and the workout editor together. The overview screen launches the
 * editor for a result, the editor saves a workout, and the overview then finds it through search.
 * Other tests cover deleting activities in the editor's action mode, a load that finishes across
 * pause and resume, and the goal and duration filters. Data is seeded through the same
 * repositories the screens read, all on one DatabaseHelper per test instance. Exchanges between
 * screens are replayed by hand: the test reads the started intent, starts or answers it itself,
 * and hands the result back with receiveResult. Loading runs off the main thread, so every check
 * of loaded content first waits through idleUntil.
 */
package velrato.android.virtuagym.presentation.screen.workout

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import rx.plugins.RxJavaHooks
import rx.schedulers.TestScheduler
import velrato.android.activity_core.domain.db.activitydefinition.ActivityDefinitionRepository
import velrato.android.activity_core.domain.model.activitydefinition.ActivityDefinition
import velrato.android.activity_core.domain.model.activitydefinition.Type
import velrato.android.activity_core.domain.model.activityeditabledata.ActivityFlowConfig
import velrato.android.activity_core.domain.model.plandefinition.PlanDayActivity
import velrato.android.activity_core.domain.model.plandefinition.PlanDefinition
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.domain.UserDetails
import velrato.android.common.domain.db.DatabaseHelper
import velrato.android.common.domain.model.difficulty.Difficulty
import velrato.android.common.presentation.resource.ResourceRetriever
import velrato.android.common.presentation.widget.search.FixedSearchBar
import velrato.android.ui.activity.presentation.screen.activity.browser.view.ActivityBrowserResult
import velrato.android.virtuagym.domain.db.workoutplan.PlanDefinitionRepository
import velrato.android.virtuagym.domain.db.workoutplan.WorkoutPlanRepository
import velrato.android.virtuagym.presentation.screen.activity.browser.view.ActivityBrowserActivity
import velrato.android.virtuagym.presentation.screen.workout.browser.main.view.WorkoutOverviewActivity
import velrato.android.virtuagym.presentation.screen.workout.editor.model.WorkoutEditorConstructionParameters
import velrato.android.virtuagym.presentation.screen.workout.editor.view.WorkoutEditorActivity
import velrato.android.virtuagym.presentation.widget.card.currentworkoutplan.model.CurrentWorkoutPlanMapper
import velrato.android.virtuagym.pro.base54.R
import java.time.Duration
import javax.inject.Provider

@RunWith(RobolectricTestRunner::class)
class WorkoutOverviewEditorTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val database = DatabaseHelper(context)
    private val workouts = PlanDefinitionRepository(database)
    private val exercises = ActivityDefinitionRepository(database)

    /**
     * Polls up to 60 times, sleeping 5 ms of real time for background threads and then advancing
     * the main looper by 50 ms. If the condition never holds it returns quietly, and the next
     * assertion fails instead.
     */
    private fun idleUntil(condition: () -> Boolean) {
        for (i in 0 until 60) {
            if (condition()) return
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
    }

    private fun exercise(id: Long, name: String) = exercises.save(ActivityDefinition(id, name, Type.STRENGTH, Difficulty.BEGINNER))

    /** The list's rows, each made and bound by its adapter. */
    @Suppress("UNCHECKED_CAST")
    private fun rows(list: RecyclerView): List<View> {
        // Creates and binds a fresh view holder for each adapter position, so rows exist even when
        // the list has not been laid out. Tests click these detached rows and rely on the
        // listeners set during binding.
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        return (0 until adapter.itemCount).map { i ->
            adapter.createViewHolder(list, adapter.getItemViewType(i)).also { adapter.bindViewHolder(it, i) }.itemView
        }
    }

    private fun rowTexts(list: RecyclerView, id: Int) = rows(list).map { it.findViewById<TextView>(id).text.toString() }

    /**
     * Starts the editor and waits for its loader to hide, which signals that the workout has
     * loaded.
     */
    private fun startEditor(intent: Intent): WorkoutEditorActivity =
        Robolectric.buildActivity(WorkoutEditorActivity::class.java, intent).setup().get().also { editor ->
            idleUntil { editor.findViewById<View>(R.id.loader).visibility == View.GONE }
        }

    private fun startOverview(intent: Intent = Intent()): WorkoutOverviewActivity =
        Robolectric.buildActivity(WorkoutOverviewActivity::class.java, intent).setup().get()

    /** Adds [exerciseId] to the shown day, as the exercise library answers the editor's request. */
    private fun addExercise(editor: Activity, exerciseId: Long) {
        // The add button asks for an exercise with request code 31. The reply mimics the library
        // returning one selected exercise id.
        editor.findViewById<View>(R.id.button_add).performClick()
        val request = shadowOf(editor).nextStartedActivityForResult
        assertEquals(31, request.requestCode)
        val result = ActivityBrowserResult(selection = ActivityBrowserResult.Selection(ActivityFlowConfig(), listOf(exerciseId)))
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK,
            Intent().putExtra(ActivityBrowserActivity.EXTRA_ACTIVITY_BROWSER_RESULT, result))
    }

    @Test
    fun aWorkoutCreatedWithTwoDaysIsFoundInBrowseAndScheduledOnTheCarriedDay() {
        context.getSharedPreferences(UserDetails.PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(UserDetails.KEY_PRO, true).commit()
        exercise(7, "Squat")
        // The chosen date, two days after the start of today, travels to the overview and must
        // come back as the plan's start date.
        val day = Timestamp.now().startOfDay().plusDays(2)
        val overview = startOverview(Intent().putExtra(WorkoutOverviewActivity.EXTRA_SELECTED_DATE, day.millis))

        shadowOf(overview).clickMenuItem(R.id.add)
        val request = shadowOf(overview).nextStartedActivityForResult
        // The add menu item opens the editor with request code 16, and that same intent is used to
        // start the editor directly.
        assertEquals(16, request.requestCode)
        val editor = startEditor(request.intent)
        editor.findViewById<EditText>(R.id.workout_editor_name).setText("Leg builder")
        addExercise(editor, 7)
        val days = editor.findViewById<RecyclerView>(R.id.workout_editor_list_days)
        // Clicking the last row, the + entry, appends a second day, and the next exercise goes to
        // the day now shown.
        rows(days).last().performClick()
        assertEquals(listOf("Day 1", "Day 2", "+"), rows(days).map { (it as TextView).text.toString() })
        addExercise(editor, 7)
        // Finishing sets RESULT_OK, and the editor's result intent is then passed back to the
        // overview as if the system had delivered it.
        editor.finish()

        assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)
        shadowOf(overview).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(editor).resultIntent)
        // The lower-case query must still find "Leg builder".
        overview.findViewById<FixedSearchBar>(R.id.search_bar).setText("leg")
        val list = overview.findViewById<RecyclerView>(R.id.filtered_list)
        idleUntil { list.adapter!!.itemCount > 0 }
        assertEquals(listOf("Leg builder"), rowTexts(list, R.id.workout_name))
        assertEquals(listOf("2 days · Beginner"), rowTexts(list, R.id.workout_subtitle))

        // Reads the plan back through a repository with its own mapper. One Squat on each of the
        // two days gives an exerciseCount of 2.
        val plan = WorkoutPlanRepository(database, Provider { CurrentWorkoutPlanMapper().apply { resourceRetriever = ResourceRetriever(context) } })
            .findAll().single()
        assertEquals("Leg builder", plan.title)
        assertEquals(day.millis, plan.startDate.millis)
        assertEquals(2, plan.exerciseCount)
    }

    @Test
    fun activitiesSelectedInTheActionModeAreDeleted() {
        exercise(8, "Curl")
        exercise(9, "Press")
        exercise(10, "Dip")
        val workoutId = workouts.save(PlanDefinition(0, "Arms"))
        // Three exercises on day 0, at positions 0, 1 and 2, give Curl, Press and Dip in that
        // order.
        listOf(8L, 9L, 10L).forEachIndexed { i, id -> workouts.saveDayActivity(PlanDayActivity(0, workoutId, 0, id, i, null, "")) }
        val editor = startEditor(WorkoutEditorActivity.createIntent(context, WorkoutEditorConstructionParameters(workoutId, 0), false))
        val list = editor.findViewById<RecyclerView>(R.id.workout_editor_list_activities)

        // Ticking the first two check boxes opens the action mode. The delete item is then sent
        // straight to its callback rather than through a menu view.
        rows(list).take(2).forEach { it.findViewById<CheckBox>(R.id.check_box).performClick() }
        val mode = editor.modifyMode
        assertTrue(mode.actionMode != null)
        mode.onActionItemClicked(mode.actionMode!!, RoboMenuItem(R.id.menu_delete))

        // The deletion must reach both the database and the shown list, and it must end the action
        // mode.
        assertEquals(listOf("Dip"), workouts.findDayActivities(workoutId).map { it.title })
        assertEquals(listOf("Dip"), rowTexts(list, R.id.title))
        assertTrue(mode.actionMode == null)
    }

    @Test
    fun aWorkoutStillLoadingWhenTheEditorIsPausedIsShownAfterResume() {
        exercise(8, "Curl")
        val workoutId = workouts.save(PlanDefinition(0, "Arms"))
        workouts.saveDayActivity(PlanDayActivity(0, workoutId, 0, 8, 0, null, ""))
        // A TestScheduler replaces the IO scheduler, holding the load in a queue until
        // triggerActions runs it.
        val io = TestScheduler()
        RxJavaHooks.setOnIOScheduler { io }
        val controller = Robolectric.buildActivity(WorkoutEditorActivity::class.java,
            WorkoutEditorActivity.createIntent(context, WorkoutEditorConstructionParameters(workoutId, 0), false)).setup()
        // Pause and resume happen while the load is still pending.
        controller.pause().resume()
        // Hooks are reset before the queued work runs, so any work it schedules uses the real IO
        // scheduler.
        RxJavaHooks.reset()
        io.triggerActions()

        val editor = controller.get()
        idleUntil { editor.findViewById<View>(R.id.loader).visibility == View.GONE }
        assertEquals("Arms", editor.findViewById<EditText>(R.id.workout_editor_name).text.toString())
        assertEquals(listOf("Curl"), rowTexts(editor.findViewById(R.id.workout_editor_list_activities), R.id.title))
    }

    @Test
    fun aGoalFilterPlusASearchNarrowTheList() {
        // Two of the three names contain "leg" and two have goal 1, so only "Leg day" passes both
        // filters.
        workouts.save(PlanDefinition(0, "Leg day", goal = 1))
        workouts.save(PlanDefinition(0, "Leg blast", goal = 2))
        workouts.save(PlanDefinition(0, "Arm day", goal = 1))
        val overview = startOverview()
        val list = overview.findViewById<RecyclerView>(R.id.filtered_list)

        overview.findViewById<FixedSearchBar>(R.id.search_bar).setText("leg")
        idleUntil { list.adapter!!.itemCount == 2 }
        assertEquals(listOf("Leg blast", "Leg day"), rowTexts(list, R.id.workout_name))

        overview.findViewById<View>(R.id.goal_filter_button).performClick()
        idleUntil { overview.filterOptionFragment.view != null }
        val sheet = overview.filterOptionFragment.requireView()
        // Picking the first goal option and applying it keeps the search text in force, which
        // leaves one result.
        rows(sheet.findViewById(R.id.options)).first().performClick()
        sheet.findViewById<View>(R.id.apply_button).performClick()
        idleUntil { list.adapter!!.itemCount == 1 }

        assertEquals(listOf("Leg day"), rowTexts(list, R.id.workout_name))
    }

    @Test
    fun eachDurationRangeKeepsTheWorkoutsOfItsLength() {
        // Each of the four lengths falls into a different duration option, so every option tested
        // keeps exactly one workout.
        listOf(12, 25, 40, 50).forEach { workouts.save(PlanDefinition(0, "Workout $it", durationMinutes = it)) }
        val found = (1..4).map { option ->
            val overview = startOverview()
            overview.findViewById<View>(R.id.duration_filter_button).performClick()
            idleUntil { overview.filterOptionFragment.view != null }
            val sheet = overview.filterOptionFragment.requireView()
            // Options 1 to 4 are used; position 0 is not tested here.
            rows(sheet.findViewById(R.id.options))[option].performClick()
            sheet.findViewById<View>(R.id.apply_button).performClick()
            val list = overview.findViewById<RecyclerView>(R.id.filtered_list)
            idleUntil { list.adapter!!.itemCount == 1 }
            rowTexts(list, R.id.workout_name)
        }
        assertEquals(listOf(listOf("Workout 12"), listOf("Workout 25"), listOf("Workout 40"), listOf("Workout 50")), found)
    }
}
