/*
 * Tests the activity library browser. Before each test the user is signed in and five definitions
 * are saved. Each test builds an intent with browserIntent() to switch on multi-select, preview,
 * filters or a prefilled query, or takes one from the home screen. The list loads asynchronously,
 * so tests poll with waitFor() and usually read the adapter's items instead of child views. Picked
 * activities go back as an ActivityBrowserResult in the result intent, which two tests unpack.
 */
package velrato.android.virtuagym.presentation.screen.activity.browser.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rx.plugins.RxJavaHooks
import rx.schedulers.TestScheduler
import velrato.android.activity_core.domain.db.activitydefinition.ActivityDefinitionRepository
import velrato.android.activity_core.domain.model.activitydefinition.ActivityDefinition
import velrato.android.activity_core.domain.model.activitydefinition.Type
import velrato.android.activity_core.domain.model.activityeditabledata.ActivityFlowConfig
import velrato.android.common.data.analytics.AnalyticsEvent
import velrato.android.common.domain.UserDetails
import velrato.android.common.domain.db.DatabaseHelper
import velrato.android.common.domain.model.difficulty.Difficulty
import velrato.android.ui.activity.presentation.screen.activity.browser.view.ActivityBrowserResult
import velrato.android.ui.activity.presentation.widget.activity.listitem.ActivityListItem
import velrato.android.ui.activity.presentation.widget.activity.listitem.ActivityListItemAdapter
import velrato.android.virtuagym.presentation.screen.activity.detail.view.ActivityDetailActivity
import velrato.android.virtuagym.presentation.screen.home.overview.view.HomeActivity
import velrato.android.virtuagym.pro.base54.R
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ActivityBrowserActivityTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val repository = ActivityDefinitionRepository(DatabaseHelper(context))

    @Before
    fun fillTheLibrary() {
        UserDetails(context).signIn(1, "member@example.com")
        // "Chest, Triceps" counts as two muscles in the filter below. Push-up has Chest too but no
        // "press" in its name.
        listOf(
            ActivityDefinition(1, "Bench press", Type.STRENGTH, Difficulty.INTERMEDIATE, primaryMuscles = "Chest, Triceps", equipment = listOf("Barbell")),
            ActivityDefinition(2, "Dumbbell press", Type.STRENGTH, Difficulty.BEGINNER, primaryMuscles = "Shoulders", equipment = listOf("Dumbbell")),
            ActivityDefinition(3, "Leg press", Type.STRENGTH, Difficulty.BEGINNER, primaryMuscles = "Quadriceps", equipment = listOf("Machine")),
            ActivityDefinition(4, "Push-up", Type.STRENGTH, Difficulty.BEGINNER, primaryMuscles = "Chest"),
            ActivityDefinition(5, "Running", Type.CARDIO, Difficulty.ADVANCED, primaryMuscles = "Quadriceps")
        ).forEach { repository.save(it) }
    }

    @Test
    fun searchAndMuscleGroupFilterShowOnlyTheMatches() {
        val activity = start(browserIntent(ActivityFlowConfig(), filters = true))
        activity.findViewById<EditText>(R.id.search_input).setText("press")
        // "press" matches Bench, Dumbbell and Leg press, three items.
        waitFor { titles(activity).size == 3 }

        activity.findViewById<View>(R.id.muscle_filter_button).performClick()
        idle()
        val sheet = activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().single()
        val options = sheet.requireView().findViewById<RecyclerView>(R.id.options)
        val optionTexts = (0 until options.childCount).map { (options.getChildAt(it) as CheckBox).text.toString() }
        // The options are expected in alphabetical order with each muscle listed once.
        assertEquals(listOf("Chest", "Quadriceps", "Shoulders", "Triceps"), optionTexts)
        // Child 0 is Chest. Together with the "press" search it leaves only Bench press.
        options.getChildAt(0).performClick()
        sheet.requireView().findViewById<View>(R.id.apply_button).performClick()

        waitFor { titles(activity) == listOf("Bench press") }
        // The muscle filter button shows the chosen muscle as its title.
        assertEquals("Chest", (activity.findViewById<ViewGroup>(R.id.muscle_filter_button)).findViewById<TextView>(R.id.title).text.toString())
    }

    @Test
    fun aSearchWithoutMatchShowsTheEmptyState() {
        val activity = start(browserIntent(ActivityFlowConfig(), prefilledQuery = "zumba"))
        // The empty state is awaited because the prefilled query's search runs asynchronously.
        waitFor { activity.findViewById<View>(R.id.no_content).visibility == View.VISIBLE }

        assertEquals(View.GONE, activity.findViewById<View>(R.id.list).visibility)
        assertEquals("No activities found", activity.findViewById<TextView>(R.id.text).text.toString())
        assertEquals("zumba", activity.findViewById<EditText>(R.id.search_input).text.toString())
    }

    @Test
    fun pagingLoadsTheNextThirty() {
        (100L until 165L).forEach { repository.save(ActivityDefinition(it, "Curl %03d".format(it), Type.STRENGTH, Difficulty.BEGINNER)) }
        val activity = start(browserIntent(ActivityFlowConfig(), prefilledQuery = "curl"))
        val list = activity.findViewById<RecyclerView>(R.id.list)
        // At least 30 items are expected before any scrolling.
        waitFor { adapter(activity).itemCount >= 30 }
        assertEquals("Curl 100", titles(activity).first())

        // Each round scrolls to the last loaded item so the next page is requested, until all 65
        // have arrived.
        waitFor {
            list.scrollToPosition(adapter(activity).itemCount - 1)
            adapter(activity).itemCount == 65
        }
        // The loaded pages together keep ascending order with no gaps or duplicates.
        assertEquals((100L until 165L).map { "Curl %03d".format(it) }, titles(activity))
    }

    @Test
    fun aLoadStillRunningWhenTheScreenIsPausedFillsTheListAfterResume() {
        // With the IO scheduler hooked to a TestScheduler, the load queued at setup does not run
        // until triggerActions().
        val io = TestScheduler()
        RxJavaHooks.setOnIOScheduler { io }
        val controller = Robolectric.buildActivity(ActivityBrowserActivity::class.java, browserIntent(ActivityFlowConfig())).setup()
        // Pause and resume happen while the load is still pending.
        controller.pause().resume()
        // The hook is reset before the load is released, so work scheduled later runs on the
        // normal IO scheduler.
        RxJavaHooks.reset()
        io.triggerActions()

        waitFor { adapter(controller.get()).itemCount == 5 }
        assertEquals(View.GONE, controller.get().findViewById<View>(R.id.loader).visibility)
    }

    @Test
    fun theHomePlusEntryOpensTheBrowserAndTwoPickedActivitiesAreReturned() {
        val home = Robolectric.buildActivity(HomeActivity::class.java, context.packageManager.getLaunchIntentForPackage(context.packageName)).setup().get()
        idle()
        home.findViewById<View>(R.id.fab_button).performClick()
        // Collects views whose text contains "Log activity" and clicks the only one shown.
        ArrayList<View>().also { home.findViewById<View>(R.id.screen_container).findViewsWithText(it, "Log activity", View.FIND_VIEWS_WITH_TEXT) }
            .single { it.isShown }.performClick()
        val started = shadowOf(home).nextStartedActivityForResult
        // The home screen starts the browser for a result with request code 31.
        assertEquals(31, started.requestCode)
        assertEquals(ActivityBrowserActivity::class.java.name, started.intent.component?.className)

        val activity = start(started.intent)
        waitFor { adapter(activity).itemCount == 5 }
        val list = activity.findViewById<RecyclerView>(R.id.list)
        // Children 0 and 3 are Bench press and Push-up, ids 1 and 4, as the result below confirms.
        list.getChildAt(0).findViewById<View>(R.id.check_box).performClick()
        list.getChildAt(3).findViewById<View>(R.id.check_box).performClick()
        val button = activity.findViewById<TextView>(R.id.action_button)
        // The intent from home carries today's timestamp, so the button says "to today".
        assertEquals("Add 2 to today", button.text.toString())

        button.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent.getSerializableExtra("extra_activity_browser_result") as ActivityBrowserResult
        assertEquals(listOf(1L, 4L), result.selection!!.selectedActivityIds)
        assertTrue(result.selection!!.flowConfig.timestamp!!.isToday)
    }

    @Test
    fun withoutADayTheCountIsShownAndUnpickingAllHidesTheButton() {
        // Without a timestamp in the flow config, the button shows a count instead.
        val activity = start(browserIntent(ActivityFlowConfig(), multiSelect = true))
        waitFor { adapter(activity).itemCount == 5 }
        val list = activity.findViewById<RecyclerView>(R.id.list)
        list.getChildAt(0).findViewById<View>(R.id.check_box).performClick()
        val button = activity.findViewById<TextView>(R.id.action_button)
        assertEquals("Add 1 activity", button.text.toString())

        list.getChildAt(0).findViewById<View>(R.id.check_box).performClick()
        // Unchecking the only picked item hides the button.
        assertEquals(View.GONE, button.visibility)
    }

    @Test
    fun previewOpensTheDetailAndReturnsItsDataWithTheAddEvent() {
        // The query "push" leaves only Push-up, id 4.
        val activity = start(browserIntent(ActivityFlowConfig(timestamp = velrato.android.common.data.unit.Timestamp.now()), preview = true, prefilledQuery = "push"))
        waitFor { adapter(activity).itemCount == 1 }
        activity.findViewById<RecyclerView>(R.id.list).getChildAt(0).performClick()

        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(30, started.requestCode)
        val detail = Robolectric.buildActivity(ActivityDetailActivity::class.java, started.intent).setup().get()
        idle()
        detail.findViewById<View>(R.id.action_button).performClick()
        // The detail's result is passed back to the browser as its activity result, so the browser
        // builds its own result from it.
        shadowOf(activity).receiveResult(started.intent, shadowOf(detail).resultCode, shadowOf(detail).resultIntent)

        val result = shadowOf(activity).resultIntent.getSerializableExtra("extra_activity_browser_result") as ActivityBrowserResult
        assertEquals("Push-up", result.editableData!!.activityDefinition.name)
        assertEquals(AnalyticsEvent.ACTION_ACTIVITY_ADD_SINGLE, result.addActionEvent!!.eventName)
        val parameters = result.addActionEvent!!.parameters.build()
        // The add event records the definition id, the search query, and "none" because no filter
        // was applied.
        assertEquals("4", parameters.getString("content_id"))
        assertEquals("push", parameters.getString("search_query"))
        assertEquals("none", parameters.getString("filter"))
    }

    /**
     * Every flag defaults to false, and a null query is still put as an extra.
     */
    private fun browserIntent(flowConfig: ActivityFlowConfig, multiSelect: Boolean = false, preview: Boolean = false, filters: Boolean = false, prefilledQuery: String? = null) =
        Intent(context, ActivityBrowserActivity::class.java)
            .putExtra(ActivityBrowserActivity.EXTRA_ACTIVITY_FLOW_CONFIG, flowConfig)
            .putExtra(ActivityBrowserActivity.EXTRA_ENABLE_MULTI_SELECT, multiSelect)
            .putExtra(ActivityBrowserActivity.EXTRA_ENABLE_PREVIEW, preview)
            .putExtra(ActivityBrowserActivity.EXTRA_ENABLE_FILTERS, filters)
            .putExtra(ActivityBrowserActivity.EXTRA_PREFILLED_QUERY, prefilledQuery)

    /**
     * visible() attaches the window, so the list lays out children for the click tests.
     */
    private fun start(intent: Intent): ActivityBrowserActivity =
        Robolectric.buildActivity(ActivityBrowserActivity::class.java, intent).setup().visible().get()

    private fun adapter(activity: ActivityBrowserActivity) = activity.findViewById<RecyclerView>(R.id.list).adapter as ActivityListItemAdapter<*>

    /**
     * Reads the adapter's items, not child views, so items scrolled out of view still count, as
     * the 65-item check needs.
     */
    private fun titles(activity: ActivityBrowserActivity): List<String> = adapter(activity).items.map { (it as ActivityListItem).title }

    /**
     * Ten steps of 50 ms advance the looper half a second.
     */
    private fun idle() = repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }

    /**
     * Up to 100 rounds, each advancing the looper 50 ms, checking, and sleeping 20 ms real time so
     * background loads can finish. The final assert fails with a message if the condition never
     * held.
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            Thread.sleep(20)
        }
        assertTrue("condition not met in time", condition())
    }
}
