/*
 * Tests the exercise history screen, which shows the logged sessions of one activity definition as
 * a horizontal graph and a vertical list. Before each test the user is signed in and a bench press
 * definition is saved. Most tests then call logBenchPress() to store three sessions on the last
 * three days. start() opens the screen for a local id and a definition id, and keeps each
 * controller so close() can take every screen down after the test. Assertions read bound view
 * holders by adapter position, the adapters' selection fields and the popup menu of metrics.
 */
package velrato.android.ui.activity.presentation.screen.activity.history.view

import android.content.Context
import android.os.Looper
import android.widget.PopupMenu
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import velrato.android.activity_core.domain.db.activity.ActivityRepository
import velrato.android.activity_core.domain.db.activitydefinition.ActivityDefinitionRepository
import velrato.android.activity_core.domain.model.activity.set.SetType
import velrato.android.activity_core.domain.model.activity.set.StrengthSet
import velrato.android.activity_core.domain.model.activitydefinition.ActivityDefinition
import velrato.android.activity_core.domain.model.activitydefinition.Type
import velrato.android.activity_core.domain.model.activityeditabledata.ActivityFlowConfig
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.data.unit.Weight
import velrato.android.common.data.unit.WeightUnit
import velrato.android.common.domain.UserDetails
import velrato.android.common.domain.db.DatabaseHelper
import velrato.android.common.domain.model.difficulty.Difficulty
import velrato.android.virtuagym.presentation.screen.activity.detail.view.ActivityDetailActivity
import velrato.android.virtuagym.pro.base54.R
import velrato.android.activity_core.domain.model.activity.Activity as LoggedActivity
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ActivityHistoryActivityTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val database = DatabaseHelper(context)
    private val activities = ActivityRepository(database)
    /**
     * Id 5 is both the saved definition and the definition id the logged sessions point to.
     */
    private val benchPress = ActivityDefinition(5, "Bench press", Type.STRENGTH, Difficulty.INTERMEDIATE, usesWeights = true)
    /**
     * Every controller start() creates is collected here for the teardown below.
     */
    private val started = mutableListOf<ActivityController<ActivityHistoryActivity>>()

    @Before
    fun signIn() {
        UserDetails(context).signIn(1, "member@example.com")
        ActivityDefinitionRepository(database).save(benchPress)
    }

    /** The click bus is app-wide: screens of earlier tests leave the foreground as they would on a device. */
    @After
    fun close() {
        started.forEach { it.pause().stop().destroy() }
    }

    @Test
    fun threeResultsShowAsCardsAndRowsInOppositeOrderWithTheOpenedOneHighlighted() {
        // Ids come back in save order: index 0 is three days ago and index 2 is yesterday.
        val ids = logBenchPress()
        // Opening ids[1] opens the middle session, so it is the one expected to be highlighted.
        val activity = start(ids[1], benchPress.id)

        // the graph runs oldest to newest, the list newest to oldest
        assertEquals(listOf("10x 40, 10x 40", "10x 50, 8x 50, 6x 50", "8x 60, 8x 60, 8x 60, 8x 60"), texts(list(activity), R.id.history_list_details).reversed())
        assertEquals(days(-3, -2, -1), texts(graph(activity), R.id.history_graph_date))
        assertEquals(listOf(false, true, false), selected(graph(activity)))
        assertEquals(listOf(false, true, false), selected(list(activity)))
        assertEquals("Estimated 1 rep max", activity.findViewById<TextView>(R.id.dropdown_value).text.toString())
        // The values match weight × (1 + reps / 30) for each session's first set. For example, 40
        // × (1 + 10/30) = 53.3 and 60 × (1 + 8/30) = 76.
        assertEquals(listOf("53.3 kg", "66.7 kg", "76 kg"), texts(graph(activity), R.id.history_graph_value))
    }

    @Test
    fun switchingTheMetricChangesTheGraphValues() {
        logBenchPress()
        // A local id of -1 opens the history without a chosen session.
        val activity = start(-1, benchPress.id)

        pick(activity, "Sets")
        assertEquals("Sets", activity.findViewById<TextView>(R.id.dropdown_value).text.toString())
        // Set counts per session are 2, 3 and 4.
        assertEquals(listOf("2", "3", "4"), texts(graph(activity), R.id.history_graph_value))
        pick(activity, "Total weight")
        // Reps × kg summed per session: 10·40 + 10·40 = 800, 10·50 + 8·50 + 6·50 = 1200 and 4 ·
        // 8·60 = 1920.
        assertEquals(listOf("800 kg", "1200 kg", "1920 kg"), texts(graph(activity), R.id.history_graph_value))
        // nothing was opened: nothing is highlighted
        assertEquals(listOf(false, false, false), selected(graph(activity)))
    }

    @Test
    fun theMetricsDependOnTheKindOfExercise() {
        val repository = ActivityDefinitionRepository(database)
        repository.save(ActivityDefinition(6, "Push-up", Type.STRENGTH, Difficulty.BEGINNER))
        repository.save(ActivityDefinition(7, "Running", Type.CARDIO, Difficulty.BEGINNER, hasDistanceAndSpeed = true))
        repository.save(ActivityDefinition(8, "Rowing", Type.CARDIO, Difficulty.BEGINNER))
        // The durations 1800 and 1200 appear as 30m and 20m, and the distances 5000.0 and 4000.0
        // as 5 km and 4 km.
        activities.save(LoggedActivity("run-1", "s", 7, Timestamp.now().plusDays(-2).millis, 1800, 300, 5000.0, emptyList()))
        activities.save(LoggedActivity("run-2", "s", 7, Timestamp.now().plusDays(-1).millis, 1200, 200, 4000.0, emptyList()))

        // The metric list depends on the definition alone. Push-up and Rowing have no sessions,
        // yet their options are still listed.
        assertEquals(listOf("Total reps", "Sets", "Most reps", "Calories"), options(start(-1, 6)))
        assertEquals(listOf("Duration", "Calories"), options(start(-1, 8)))
        val running = start(-1, 7)
        assertEquals(listOf("Duration", "Calories", "Distance", "Average speed"), options(running))
        // Before any pick, the running graph shows the first option, Duration.
        assertEquals(listOf("30m", "20m"), texts(graph(running), R.id.history_graph_value))
        pick(running, "Distance")
        assertEquals(listOf("5 km", "4 km"), texts(graph(running), R.id.history_graph_value))
        pick(running, "Average speed")
        // 5 km in 30 min is 10 km/h, and 4 km in 20 min is 12 km/h.
        assertEquals(listOf("10 km/h", "12 km/h"), texts(graph(running), R.id.history_graph_value))
    }

    @Test
    fun aClickSelectsTheEntryOnBothAndASecondClickClearsIt() {
        val ids = logBenchPress()
        val activity = start(ids[1], benchPress.id)

        // the newest row: the graph's last card (the lists may have scrolled rows away, so the adapters tell the selection)
        list(activity).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        // The graph runs in the opposite order to the list, so with three entries list position 0
        // matches graph position 2.
        assertEquals(2, activity.graphAdapter.cardPosition)
        assertEquals(0, activity.listAdapter.selectedPosition)

        graph(activity).findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        idle()
        // Clicking the already selected entry clears the selection on both adapters, both back to
        // -1.
        assertEquals(-1, activity.graphAdapter.cardPosition)
        assertEquals(-1, activity.listAdapter.selectedPosition)
    }

    @Test
    fun theDetailsHistoryOpensTheHistoryOfItsExercise() {
        val ids = logBenchPress()
        // The detail screen opens the newest session, ids[2].
        val intent = ActivityDetailActivity.createIntent(context, ids[2], -1, ActivityFlowConfig())
        val detail = Robolectric.buildActivity(ActivityDetailActivity::class.java, intent).setup().visible().get()
        idle()

        detail.findViewById<android.view.View>(R.id.history_widget).performClick()
        // The history widget's click is expected to start the history screen with the session's
        // local id and its definition id as extras.
        val started = shadowOf(detail).nextStartedActivity
        assertEquals(ActivityHistoryActivity::class.java.name, started.component?.className)
        assertEquals(ids[2], started.getLongExtra("extra_activity_local_id", 0))
        assertEquals(benchPress.id, started.getLongExtra("extra_activity_definition_remote_id", 0))
    }

    private fun logBenchPress(): List<Long> = listOf(
        listOf(set(10, 40f), set(10, 40f)),
        listOf(set(10, 50f), set(8, 50f), set(6, 50f)),
        List(4) { set(8, 60f) }
    ).mapIndexed { i, sets ->
        activities.save(LoggedActivity("guid-$i", "session-$i", benchPress.id, Timestamp.now().plusDays(i - 3).millis, 0, 0, 0.0, sets))
    }

    private fun set(reps: Int, kg: Float) = StrengthSet(reps, Weight(kg, WeightUnit.KG), SetType.REPS, 60)

    /**
     * The "d MMM" pattern in the default locale has to match what the graph prints, or the date
     * assertions fail.
     */
    private fun days(vararg offsets: Int) = offsets.map {
        java.text.SimpleDateFormat("d MMM", java.util.Locale.getDefault()).format(java.util.Date(Timestamp.now().plusDays(it).millis))
    }

    private fun start(localId: Long, definitionId: Long): ActivityHistoryActivity {
        val intent = ActivityHistoryActivity.createIntent(context, localId, definitionId)
        // visible() attaches the window so list items get laid out. The controller is stored so
        // close() can pause, stop and destroy it.
        val controller = Robolectric.buildActivity(ActivityHistoryActivity::class.java, intent).setup().visible()
        started.add(controller)
        idle()
        return controller.get()
    }

    /**
     * Reads the screen's popupMenu directly, so the options can be checked without opening the
     * dropdown.
     */
    private fun options(activity: ActivityHistoryActivity): List<String> =
        activity.popupMenu.menu.let { menu -> (0 until menu.size()).map { menu.getItem(it).title.toString() } }

    private fun pick(activity: ActivityHistoryActivity, option: String) {
        activity.findViewById<android.view.View>(R.id.dropdown).performClick()
        // The popup opened by the dropdown click is the latest one, so the click must come first.
        // first() throws if no item has the given title.
        val popup: PopupMenu = ShadowPopupMenu.getLatestPopupMenu()
        val item = (0 until popup.menu.size()).map { popup.menu.getItem(it) }.first { it.title == option }
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(item)
        idle()
    }

    private fun graph(activity: ActivityHistoryActivity): RecyclerView = activity.findViewById(R.id.activity_history_horizontal_list)

    private fun list(activity: ActivityHistoryActivity): RecyclerView = activity.findViewById(R.id.activity_history_vertical_list)

    /**
     * Expects a bound holder for every adapter position, so it needs every item laid out.
     * Otherwise the !! throws.
     */
    private fun holders(list: RecyclerView) = (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }

    private fun texts(list: RecyclerView, id: Int) = holders(list).map { it.findViewById<TextView>(id).text.toString() }

    private fun selected(list: RecyclerView) = holders(list).map { it.isSelected }

    /**
     * Twenty steps of 50 ms advance the looper one second, enough for the screen's posted loading
     * work in these tests.
     */
    private fun idle() {
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }
    }
}
