/*
 * Robolectric tests that drive the activity detail screen against a real database and shared
 * preferences. Before each test a user is signed in and the bench press definition is saved. Each
 * test then logs an activity or picks one from the library, starts the screen through createIntent
 * and checks its views, the intents it starts and the stored rows. Results from the editor are fed
 * back with receiveResult under "extra_editable_data". idle must run after each click or result so
 * that work posted to the main looper has run before any view or row is read.
 */
package velrato.android.virtuagym.presentation.screen.activity.detail.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowAlertDialog
import velrato.android.activity_core.domain.db.activity.ActivityRepository
import velrato.android.activity_core.domain.db.activitydefinition.ActivityDefinitionRepository
import velrato.android.activity_core.domain.model.activity.set.SetType
import velrato.android.activity_core.domain.model.activity.set.StrengthSet
import velrato.android.activity_core.domain.model.activitydefinition.ActivityDefinition
import velrato.android.activity_core.domain.model.activitydefinition.Type
import velrato.android.activity_core.domain.model.activityeditabledata.ActivityEditableData
import velrato.android.activity_core.domain.model.activityeditabledata.ActivityFlowConfig
import velrato.android.activity_core.domain.model.activityinstruction.ActivityInstruction
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.data.unit.Weight
import velrato.android.common.data.unit.WeightUnit
import velrato.android.common.domain.UserDetails
import velrato.android.common.domain.db.DatabaseHelper
import velrato.android.common.domain.model.difficulty.Difficulty
import velrato.android.virtuagym.presentation.screen.activity.editor.view.ActivityEditorActivity
import velrato.android.virtuagym.presentation.screen.activity.editor.view.ActivityRestSelectionBottomSheetFragment
import velrato.android.virtuagym.presentation.screen.activity.instructions.view.ActivityInstructionsActivity
import velrato.android.virtuagym.pro.base54.R
import velrato.android.activity_core.domain.model.activity.Activity as LoggedActivity
import java.time.Duration

/**
 * The Robolectric runner gives each test a simulated Android environment, so activities, dialogs,
 * preferences and the SQLite database all run on the JVM.
 */
@RunWith(RobolectricTestRunner::class)
class ActivityDetailActivityTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Every test saves into and reads back from this one helper through the repositories, so what
     * the screen writes can be checked directly.
     */
    private val database = DatabaseHelper(context)
    /**
     * Three steps in a fixed order; both instruction tests compare against this list, so its order
     * is part of what they check.
     */
    private val steps = listOf(ActivityInstruction("Lie on the bench"), ActivityInstruction("Lower the bar"), ActivityInstruction("Press it up"))
    /**
     * Id 5 is the definition that logBenchPress links the logged activity to, and the id passed as
     * definitionId when starting from the library.
     */
    private val benchPress = ActivityDefinition(5, "Bench press", Type.STRENGTH, Difficulty.INTERMEDIATE,
        primaryMuscles = "Chest", instructions = steps)

    /**
     * Runs before each test: the screen needs a signed-in user and must find the definition by id
     * in the database.
     */
    @Before
    fun signIn() {
        UserDetails(context).signIn(1, "member@example.com")
        ActivityDefinitionRepository(database).save(benchPress)
    }

    @Test
    fun showsTheSetsOfALoggedStrengthActivity() {
        // The logged activity's local id is passed with -1 as the definition id; the "Bench press"
        // title shows that the screen finds the definition through the logged activity.
        val activity = start(logBenchPress(), -1, ActivityFlowConfig())

        assertEquals("Bench press", activity.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).title)
        val setRow = setRow(activity)
        assertEquals("10x", amount(setRow, 0))
        assertEquals("8x", amount(setRow, 1))
        // Child 1 is the second set, logged at 60 kg, so its label reads "60 kg" while its amount
        // reads "8x".
        assertEquals("60 kg", (setRow.getChildAt(1).findViewById<TextView>(R.id.label)).text.toString())
        // two sets and the "add set" block
        assertEquals(3, setRow.childCount)
    }

    @Test
    fun aTappedSetOpensTheEditorAndItsResultIsShownAndSaved() {
        val localId = logBenchPress()
        val activity = start(localId, -1, ActivityFlowConfig())

        // Tapping the second set cell must start the editor for result with request code 29, and
        // that editor is never actually built.
        setRow(activity).getChildAt(1).performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(29, started.requestCode)
        assertEquals(ActivityEditorActivity::class.java.name, started.intent.component?.className)

        // The data the screen sent is changed in place: set index 1 goes from 8 to 12, and it is
        // returned as an OK result, as the editor would return it.
        val edited = started.intent.getSerializableExtra("extra_editable_data") as ActivityEditableData
        edited.sets[1].amount = 12
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("extra_editable_data", edited))
        idle()
        assertEquals("12x", amount(setRow(activity), 1))
        // The database is read only after finish, so this expects the edited sets [10, 12] to be
        // stored by the time the screen finishes.
        activity.finish()
        assertEquals(listOf(10, 12), ActivityRepository(database).findByLocalId(localId)!!.sets.map { it.amount })
    }

    /**
     * Cardio case: a body weight of 80 kg in preferences and a Spinning definition with MET 8.5,
     * logged for 1800 seconds with 250 kcal.
     */
    @Test
    fun aCardioRestOpensTheRestPickerAndTheCaloriesAreKept() {
        context.getSharedPreferences(UserDetails.PREFERENCES, Context.MODE_PRIVATE).edit().putFloat(UserDetails.KEY_WEIGHT, 80f).commit()
        ActivityDefinitionRepository(database).save(ActivityDefinition(7, "Spinning", Type.CARDIO, Difficulty.BEGINNER, met = 8.5f))
        val localId = ActivityRepository(database).save(LoggedActivity("guid-2", "session-1", 7, Timestamp.now().millis, 1800, 250, 0.0, emptyList()))
        val activity = start(localId, -1, ActivityFlowConfig())

        // The second child of the cardio block is the one that must open the editor with the rest
        // bottom sheet already showing.
        activity.findViewById<ViewGroup>(R.id.cardio_data_collection).getChildAt(1).performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        // The editor is built from the exact intent the detail screen started, so the test sees
        // the preselected field and data that the screen asked for.
        val editor = Robolectric.buildActivity(ActivityEditorActivity::class.java, started.intent).setup().get()
        idle()
        assertEquals(1, editor.supportFragmentManager.fragments.filterIsInstance<ActivityRestSelectionBottomSheetFragment>().size)
        assertEquals("250", editor.findViewById<EditText>(R.id.calories_input_text).text.toString())
        // MET 8.5 x 80 kg x 0.5 h
        assertEquals("340", type(editor, R.id.seconds_text, "1"))
        // Typing 480 by hand overrides the derived 340, and that typed value is the one expected
        // in the database.
        type(editor, R.id.calories_input_text, "480")
        editor.finish()
        // The editor's own result intent is handed back to the detail screen, as the system would
        // deliver it.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(editor).resultIntent)
        idle()
        assertEquals(480, ActivityRepository(database).findByLocalId(localId)!!.kcal)
    }

    @Test
    fun aWeightedExerciseOfTheLibraryOffersAWeightField() {
        // A library definition with usesWeights and no logged activity yet, started with local id
        // -1 and definition id 8.
        ActivityDefinitionRepository(database).save(ActivityDefinition(8, "Deadlift", Type.STRENGTH, Difficulty.ADVANCED, usesWeights = true))
        val activity = start(-1, 8, ActivityFlowConfig())

        // The first child of the set row is tapped, and the editor opened from it must show a
        // weight input in its first set row.
        setRow(activity).getChildAt(0).performClick()
        val editor = Robolectric.buildActivity(ActivityEditorActivity::class.java, shadowOf(activity).nextStartedActivityForResult.intent).setup().get()
        assertNotNull(editor.findViewById<ViewGroup>(R.id.sets_container).getChildAt(0).findViewById(R.id.weight_input))
    }

    @Test
    fun addingReturnsTheDataForThePickedDay() {
        // The flow config carries a timestamp one day ahead, which the action button's label must
        // reflect as "Add to tomorrow".
        val activity = start(-1, benchPress.id, ActivityFlowConfig(timestamp = Timestamp.now().plusDays(1)))
        val button = activity.findViewById<TextView>(R.id.action_button)
        assertEquals("Add to tomorrow", button.text.toString())

        // Adding must set RESULT_OK with the chosen definition and the tomorrow timestamp, and it
        // must finish the screen.
        button.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val data = shadowOf(activity).resultIntent.getSerializableExtra("extra_editable_data") as ActivityEditableData
        assertEquals(benchPress.id, data.activityDefinition.id)
        assertTrue(data.flowConfig.timestamp!!.isTomorrow)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun instructionsNeedPro() {
        val activity = start(-1, benchPress.id, ActivityFlowConfig())

        // Without the pro flag the menu item must start nothing and must show a dialog with the
        // become-pro message instead.
        activity.onOptionsItemSelected(RoboMenuItem(R.id.menu_item_instructions))
        idle()
        assertNull(shadowOf(activity).nextStartedActivity)
        val message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()
        assertEquals(context.getString(R.string.become_pro_activity_instructions), message)

        // The pro flag is written after the screen has started and the next selection still opens
        // the instructions, so the check is made on each selection.
        context.getSharedPreferences(UserDetails.PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(UserDetails.KEY_PRO, true).commit()
        activity.onOptionsItemSelected(RoboMenuItem(R.id.menu_item_instructions))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ActivityInstructionsActivity::class.java.name, started.component?.className)
        // The instructions screen receives the whole definition, and its steps must arrive in the
        // same order.
        assertEquals(steps, (started.getSerializableExtra("extra_activity_definition") as ActivityDefinition).instructions)
    }

    @Test
    fun instructionsListTheStepsInOrder() {
        // The instructions screen is started on its own with the definition, without going through
        // the detail screen.
        val intent = Intent(context, ActivityInstructionsActivity::class.java).putExtra("extra_activity_definition", benchPress)
        val activity = Robolectric.buildActivity(ActivityInstructionsActivity::class.java, intent).setup().get()
        idle()

        val list = activity.findViewById<RecyclerView>(R.id.instructions_list)
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        // Rows are numbered from 1, not 0, and their texts must follow the order of the steps
        // list.
        assertEquals(listOf("1", "2", "3"), rows.map { it.findViewById<TextView>(R.id.item_number).text.toString() })
        assertEquals(steps.map { it.text }, rows.map { it.findViewById<TextView>(R.id.item_instruction).text.toString() })
    }

    /**
     * Saves a logged bench press in "session-1" with two sets, 10 reps at 50 kg with 60 s rest and
     * 8 reps at 60 kg with 90 s rest, and returns the local id that save gives back.
     */
    private fun logBenchPress(): Long = ActivityRepository(database).save(LoggedActivity("guid-1", "session-1", benchPress.id,
        Timestamp.now().millis, 0, 0, 0.0,
        listOf(StrengthSet(10, Weight(50f, WeightUnit.KG), SetType.REPS, 60), StrengthSet(8, Weight(60f, WeightUnit.KG), SetType.REPS, 90))))

    /**
     * Either localId or definitionId is -1, depending on whether a logged activity or a library
     * definition is shown; visible() attaches the window so clicks and layout behave as on a
     * device.
     */
    private fun start(localId: Long, definitionId: Long, flowConfig: ActivityFlowConfig): ActivityDetailActivity {
        val intent = ActivityDetailActivity.createIntent(context, localId, definitionId, flowConfig)
        val activity = Robolectric.buildActivity(ActivityDetailActivity::class.java, intent).setup().visible().get()
        idle()
        return activity
    }

    /**
     * The set row is the first child of the strength block; its children are one cell per set
     * followed by the "add set" block.
     */
    private fun setRow(activity: ActivityDetailActivity): ViewGroup =
        (activity.findViewById<ViewGroup>(R.id.strength_data_collection)).getChildAt(0) as ViewGroup

    /** Types into an editor field, leaves it with Done and returns the calories shown. */
    private fun type(editor: ActivityEditorActivity, id: Int, value: String): String {
        // The Done action is what makes the field take its value; idle then lets the recalculated
        // calories reach the calories field before it is read.
        editor.findViewById<EditText>(id).apply { setText(value); onEditorAction(EditorInfo.IME_ACTION_DONE) }
        idle()
        return editor.findViewById<EditText>(R.id.calories_input_text).text.toString()
    }

    /**
     * Reads the amount text, such as "10x", of the set cell at the given index.
     */
    private fun amount(row: ViewGroup, index: Int): String = row.getChildAt(index).findViewById<TextView>(R.id.amount).text.toString()

    /**
     * Ten 50 ms steps move the paused main looper 500 ms ahead, running posted and delayed tasks
     * such as fragment transactions before the next assertion.
     */
    private fun idle() {
        repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }
    }
}
