/*
 * Robolectric tests of the activity player, which shows several logged activities as pages of a
 * ViewPager. log saves strength activities into one session and returns their local ids. start
 * passes those ids to createIntent with a flow config that by default marks the data as being
 * edited. Each check reads the page shown through currentPageFragment. Results from the editor and
 * changes of page must be followed by idle, here twenty 50 ms steps, before that page is read.
 */
package velrato.android.virtuagym.presentation.screen.activity.player.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import velrato.android.activity_core.domain.db.activity.ActivityRepository
import velrato.android.activity_core.domain.db.activitydefinition.ActivityDefinitionRepository
import velrato.android.activity_core.domain.model.activity.set.SetType
import velrato.android.activity_core.domain.model.activity.set.StrengthSet
import velrato.android.activity_core.domain.model.activitydefinition.ActivityDefinition
import velrato.android.activity_core.domain.model.activitydefinition.Type
import velrato.android.activity_core.domain.model.activityeditabledata.ActivityEditableData
import velrato.android.activity_core.domain.model.activityeditabledata.ActivityFlowConfig
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.data.unit.Weight
import velrato.android.common.data.unit.WeightUnit
import velrato.android.common.domain.UserDetails
import velrato.android.common.domain.db.DatabaseHelper
import velrato.android.common.domain.model.difficulty.Difficulty
import velrato.android.virtuagym.presentation.screen.activity.editor.view.ActivityEditorActivity
import velrato.android.virtuagym.presentation.screen.activity.editor.view.ActivityRestSelectionBottomSheetFragment
import velrato.android.virtuagym.presentation.screen.heartrate.measurement.view.HeartRateMeasurementActivity
import velrato.android.virtuagym.pro.base54.R
import velrato.android.activity_core.domain.model.activity.Activity as LoggedActivity
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ActivityPlayerActivityTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val database = DatabaseHelper(context)
    private val activities = ActivityRepository(database)
    /**
     * Both definitions are saved before each test; the squat is pro-only, and no test grants pro,
     * so it is shown behind the overlay.
     */
    private val benchPress = ActivityDefinition(5, "Bench press", Type.STRENGTH, Difficulty.INTERMEDIATE, primaryMuscles = "Chest")
    private val squat = ActivityDefinition(6, "Squat", Type.STRENGTH, Difficulty.BEGINNER, primaryMuscles = "Quadriceps", isProOnly = true)

    @Before
    fun signIn() {
        UserDetails(context).signIn(1, "member@example.com")
        ActivityDefinitionRepository(database).save(benchPress)
        ActivityDefinitionRepository(database).save(squat)
    }

    @Test
    fun pagesThroughTheTrainingAndEditsASet() {
        // Two activities: bench press with sets of 10 and 8 reps and squat with one set of 5 reps,
        // shown as pages 1 and 2.
        val player = start(log("bench", benchPress, 10, 8), log("squat", squat, 5))

        assertEquals("Activity 1/2", title(player))
        assertEquals(listOf("10x", "8x"), amounts(page(player)))

        setRow(page(player)).getChildAt(1).performClick()
        val started = shadowOf(player).nextStartedActivityForResult
        // Like the detail screen, the player must open the editor for result with request code 29.
        assertEquals(29, started.requestCode)
        assertEquals(ActivityEditorActivity::class.java.name, started.intent.component?.className)
        val edited = started.intent.getSerializableExtra("extra_editable_data") as ActivityEditableData
        // The returned data differs from what was sent only in set index 1, which goes from 8 to
        // 12 reps.
        edited.sets[1].amount = 12
        shadowOf(player).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("extra_editable_data", edited))
        idle()
        assertEquals(listOf("10x", "12x"), amounts(page(player)))

        // Setting currentItem changes the page; the title and page() then follow the new page once
        // idle has run.
        player.findViewById<ViewPager>(R.id.pager).currentItem = 1
        idle()
        assertEquals("Activity 2/2", title(player))
        assertEquals(listOf("5x"), amounts(page(player)))

        // back on page 1 the edited set was kept
        player.findViewById<ViewPager>(R.id.pager).currentItem = 0
        idle()
        assertEquals(listOf("10x", "12x"), amounts(page(player)))
    }

    @Test
    fun theCheckMarkChecksTheActivityOffAndTheLastOneEndsTheTraining() {
        val player = start(log("bench", benchPress, 10), log("squat", squat, 5))
        // The check mark belongs to the player rather than to a page, so the same view is clicked
        // for both activities.
        val checkMark = player.findViewById<View>(R.id.checkmark_button)
        assertTrue(checkMark.isClickable)

        checkMark.performClick()
        idle()
        assertEquals("Activity 2/2", title(player))
        // The first click must mark only the first activity done and move on to page 2, without
        // finishing the player.
        assertEquals(listOf(true, false), activities.findBySessionGuid("session").map { it.isDone })
        assertFalse(player.isFinishing)

        checkMark.performClick()
        idle()
        // The click on the last activity must mark every activity done, return RESULT_OK and
        // finish the player.
        assertTrue(activities.findBySessionGuid("session").all { it.isDone })
        assertEquals(Activity.RESULT_OK, shadowOf(player).resultCode)
        assertTrue(player.isFinishing)
    }

    @Test
    fun aProOnlyExerciseIsCoveredForUsersWithoutPro() {
        // A training with only the pro-only squat, for a user without pro.
        val player = start(log("squat", squat, 5))
        val overlay = page(player).findViewById<View>(R.id.pro_only_overlay)
        assertEquals(View.VISIBLE, overlay.visibility)
        assertEquals(View.VISIBLE, page(player).findViewById<View>(R.id.pro_only_label).visibility)

        page(player).findViewById<View>(R.id.pro_only_overlay_button).performClick()
        // The overlay button must fire an ACTION_VIEW intent whose URI carries "activity_video" as
        // its message query parameter.
        val opened = shadowOf(player).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("activity_video", opened.data?.getQueryParameter("message"))
    }

    @Test
    fun theHeartRateIsMeasuredWhereTheDeviceHasASensor() {
        val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // Without a heart-rate sensor the button stays gone.
        assertEquals(View.GONE, page(start(log("bench", benchPress, 10))).findViewById<View>(R.id.heart_rate_image).visibility)

        val sensor = ShadowSensor.newInstance(Sensor.TYPE_HEART_RATE)
        shadowOf(sensorManager).addSensor(sensor)
        // A second player is started after the sensor is registered, so the button is set up with
        // the sensor present.
        val player = start(log("bench", benchPress, 10))
        val button = page(player).findViewById<View>(R.id.heart_rate_image)
        button.performClick()
        val opened = shadowOf(player).nextStartedActivity
        assertEquals(HeartRateMeasurementActivity::class.java.name, opened.component?.className)

        val measurement = Robolectric.buildActivity(HeartRateMeasurementActivity::class.java, opened).setup().get()
        assertEquals("Bench press", measurement.findViewById<TextView>(R.id.activity_name).text.toString())
        // A single sensor reading of 92 sent to the listeners must appear as "92 bpm" on the
        // measurement screen.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
            .setValues(floatArrayOf(92f)).setTimestamp(1).build())
        assertEquals("92 bpm", measurement.findViewById<TextView>(R.id.heart_rate_value).text.toString())
    }

    @Test
    fun aCardioRestOpensTheRestPicker() {
        ActivityDefinitionRepository(database).save(ActivityDefinition(7, "Spinning", Type.CARDIO, Difficulty.BEGINNER))
        // An explicit plain flow config replaces the default being-edited config for this cardio
        // activity of 1800 s and 250 kcal.
        val player = start(activities.save(LoggedActivity("spin", "session", 7, Timestamp.now().millis, 1800, 250, 0.0, emptyList())),
            flowConfig = ActivityFlowConfig())

        // As on the detail screen, the second child of the cardio block must open the editor with
        // the rest sheet showing.
        page(player).findViewById<ViewGroup>(R.id.cardio_data_collection).getChildAt(1).performClick()
        val editor = Robolectric.buildActivity(ActivityEditorActivity::class.java, shadowOf(player).nextStartedActivityForResult.intent).setup().get()
        idle()
        assertEquals(1, editor.supportFragmentManager.fragments.filterIsInstance<ActivityRestSelectionBottomSheetFragment>().size)
    }

    /**
     * Each reps value becomes one REPS set of 40 kg with 60 s rest; all logged activities share
     * the session guid "session", which the check-mark test queries.
     */
    private fun log(guid: String, definition: ActivityDefinition, vararg reps: Int): Long = activities.save(LoggedActivity(guid, "session",
        definition.id, Timestamp.now().millis, 0, 0, 0.0, reps.map { StrengthSet(it, Weight(40f, WeightUnit.KG), SetType.REPS, 60) }))

    /**
     * The named flowConfig follows the vararg ids; by default it sets isBeingEdited and dataState
     * 1.
     */
    private fun start(vararg localIds: Long, flowConfig: ActivityFlowConfig = ActivityFlowConfig(isBeingEdited = true, dataState = 1)): ActivityPlayerActivity {
        val intent = ActivityPlayerActivity.createIntent(context, localIds, flowConfig)
        val player = Robolectric.buildActivity(ActivityPlayerActivity::class.java, intent).setup().visible().get()
        idle()
        return player
    }

    private fun title(player: ActivityPlayerActivity) = player.findViewById<TextView>(R.id.timeline_title).text.toString()

    /**
     * Fails with a NullPointerException if the player has no current page fragment.
     */
    private fun page(player: ActivityPlayerActivity): View = player.currentPageFragment!!.requireView()

    /**
     * Same layout as on the detail screen: the first child of the strength block holds the set
     * cells.
     */
    private fun setRow(page: View): ViewGroup = page.findViewById<ViewGroup>(R.id.strength_data_collection).getChildAt(0) as ViewGroup

    // a training's sets show without the "add set" block
    private fun amounts(page: View): List<String> {
        val row = setRow(page)
        return (0 until row.childCount).map { row.getChildAt(it).findViewById<TextView>(R.id.amount).text.toString() }
    }

    private fun idle() {
        // Twenty steps move the main looper 1 second ahead, twice as far as in the other tests, so
        // page changes and page fragments have settled before views are read.
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }
    }
}
