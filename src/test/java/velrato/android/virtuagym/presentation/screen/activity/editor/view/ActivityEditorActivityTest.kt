/*
 * Robolectric tests of the activity editor screen on its own, without any database. Each test
 * builds an ActivityEditableData with the strength or cardio helper and starts the editor with a
 * preselected input field and set position. It then edits views and calls finish, which expects
 * RESULT_OK and returns the data under EXTRA_EDITABLE_DATA. Fields whose values feed other values
 * are filled through type, which sends the Done action and idles before anything is read. Fields
 * expected to clamp at once are set with setText alone.
 */
package velrato.android.virtuagym.presentation.screen.activity.editor.view

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import velrato.android.activity_core.domain.model.activity.set.SetType
import velrato.android.activity_core.domain.model.activity.set.StrengthSet
import velrato.android.activity_core.domain.model.activitydefinition.ActivityDefinition
import velrato.android.activity_core.domain.model.activitydefinition.Type
import velrato.android.activity_core.domain.model.activityeditabledata.ActivityEditableData
import velrato.android.activity_core.domain.model.activityeditabledata.ActivityFlowConfig
import velrato.android.common.data.unit.Distance
import velrato.android.common.data.unit.DistanceUnit
import velrato.android.common.data.unit.Velocity
import velrato.android.common.data.unit.VelocityUnit
import velrato.android.common.data.unit.Weight
import velrato.android.common.data.unit.WeightUnit
import velrato.android.common.domain.UserDetails
import velrato.android.common.domain.conversion.Duration
import velrato.android.common.domain.model.difficulty.Difficulty
import velrato.android.ui.activity.presentation.screen.activity.editor.presenter.ActivityEditorPresenter.InputFieldType
import velrato.android.ui.activity.presentation.screen.activity.editor.view.StrengthSetRowView
import velrato.android.virtuagym.pro.base54.R

@RunWith(RobolectricTestRunner::class)
class ActivityEditorActivityTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun editsCardioDurationAndSpeedAndReturnsTheDerivedDistance() {
        // A body weight of 70 kg is stored so the calories can be derived from the definition's
        // MET of 8.
        context.getSharedPreferences(UserDetails.PREFERENCES, Context.MODE_PRIVATE).edit()
            .putFloat(UserDetails.KEY_WEIGHT, 70f).commit()
        // NONE and -1 open the editor with no field preselected and no set chosen.
        val activity = start(InputFieldType.NONE, -1, cardio(Duration(0, 30, 0)))

        type(activity, R.id.hours_text, "1")
        type(activity, R.id.minutes_text, "0")
        // MET 8 x 70 kg x 1 h
        assertEquals("560", text(activity, R.id.calories_input_text))
        type(activity, R.id.speed_input_text, "12")
        // A speed of 12 km/h over the new duration of 1 hour gives a distance of 12 × 1 = 12.0 km.
        assertEquals("12.0", text(activity, R.id.distance_input_text))

        val result = finish(activity)
        // One hour and zero minutes come back as 3600 seconds.
        assertEquals(3600, result.duration.toSeconds())
        assertEquals(12f, result.speed.value)
        assertEquals(12f, result.distance.value)
        assertEquals(560, result.calories?.value)
    }

    @Test
    fun cardioValuesStayWithinTheirLimits() {
        // DURATION preselects the duration field, and the start value is 30 minutes.
        val activity = start(InputFieldType.DURATION, -1, cardio(Duration(0, 30, 0)))

        // Hours above 23 fall back to 23 and minutes above 59 fall back to 59.
        type(activity, R.id.hours_text, "30")
        type(activity, R.id.minutes_text, "75")
        assertEquals("23", text(activity, R.id.hours_text))
        assertEquals("59", text(activity, R.id.minutes_text))
        // The distance field holds at most 120.0, so 500 is cut down to that.
        type(activity, R.id.distance_input_text, "500")
        assertEquals("120.0", text(activity, R.id.distance_input_text))
        // 80 per hour over almost a day would be far more than the 120 a distance may hold
        type(activity, R.id.speed_input_text, "200")
        assertEquals("80.0", text(activity, R.id.speed_input_text))
        assertEquals("120.0", text(activity, R.id.distance_input_text))

        val result = finish(activity)
        // The clamped duration comes back as 23 × 3600 + 59 × 60 = 82800 + 3540 = 86340 seconds.
        assertEquals(23 * 3600 + 59 * 60, result.duration.toSeconds())
    }

    @Test
    fun addsASetChangesItsWeightRemovesAnotherAndReturnsTheSets() {
        // Two sets, 10 reps at 20 kg and 8 reps at 25 kg, edited with set 0 preselected.
        val data = strength(set(10, 20f), set(8, 25f))
        val activity = start(InputFieldType.SET, 0, data)

        // The click goes to the button's background view; afterwards the new third row is given a
        // weight of 42.5.
        activity.findViewById<View>(R.id.add_set_button_background).performClick()
        idle()
        assertEquals(3, rows(activity).childCount)
        row(activity, 2).findViewById<EditText>(R.id.weight_input).setText("42.5")
        // Removing the first row must renumber the rest, so the old second set (amount 8) becomes
        // set "1".
        row(activity, 0).findViewById<View>(R.id.close_icon).performClick()
        idle()

        assertEquals(2, rows(activity).childCount)
        assertEquals("1", row(activity, 0).findViewById<TextView>(R.id.set_number).text.toString())
        assertEquals("8", row(activity, 0).findViewById<EditText>(R.id.set_value_input).text.toString())
        val result = finish(activity).sets
        // The amounts [8, 8] show that the added set took the amount 8 of the set before it; its
        // weight is the 42.5 typed into it.
        assertEquals(listOf(8, 8), result.map { it.amount })
        assertEquals(listOf(Weight(25f, WeightUnit.KG), Weight(42.5f, WeightUnit.KG)), result.map { it.weight })
    }

    @Test
    fun outOfRangeAmountsAndWeightsAreClamped() {
        val data = strength(set(10, 20f))
        val activity = start(InputFieldType.NONE, -1, data)
        val amount = row(activity, 0).findViewById<EditText>(R.id.set_value_input)

        // The amount clamps as soon as the text is set, with no Done action: 300 becomes 225 and 0
        // becomes 1.
        amount.setText("300")
        assertEquals("225", amount.text.toString())
        amount.setText("0")
        assertEquals("1", amount.text.toString())
        // The weight is capped at 999.9, so 1200 is cut down to that.
        row(activity, 0).findViewById<EditText>(R.id.weight_input).setText("1200")
        assertEquals("999.9", row(activity, 0).findViewById<EditText>(R.id.weight_input).text.toString())

        // The time option of the slider turns the sets into seconds, which go up to 900.
        (activity.findViewById<LinearLayout>(R.id.options_slider_view)).getChildAt(1).performClick()
        assertEquals("Seconds", text(activity, R.id.set_amount_label))
        amount.setText("950")
        assertEquals("900", amount.text.toString())

        // The single set returns as a SECONDS set that keeps the clamped 900 and the capped 999.9
        // kg.
        val set = finish(activity).sets.single()
        assertEquals(SetType.SECONDS, set.type)
        assertEquals(900, set.amount)
        assertEquals(Weight(999.9f, WeightUnit.KG), set.weight)
    }

    @Test
    fun setsCanBeAddedUpToFiveAndTheLastOneCannotBeRemoved() {
        // Two sets to start, so three adds reach five.
        val activity = start(InputFieldType.NONE, -1, strength(set(10, 20f), set(10, 20f)))
        // This reference to the add button is taken once; the same view must hide at five sets and
        // show again below five.
        val addSet = activity.findViewById<View>(R.id.add_set_button)

        repeat(3) { activity.findViewById<View>(R.id.add_set_button_background).performClick() }
        idle()
        assertEquals(5, rows(activity).childCount)
        assertEquals(View.GONE, addSet.visibility)

        // Row 0 is removed four times, and each time a different set sits at that position.
        repeat(4) { row(activity, 0).findViewById<View>(R.id.close_icon).performClick() }
        idle()
        assertEquals(1, rows(activity).childCount)
        assertEquals(View.VISIBLE, addSet.visibility)
        // With one set left, its close icon is hidden, so the last set cannot be removed.
        assertEquals(View.GONE, row(activity, 0).findViewById<View>(R.id.close_icon).visibility)
    }

    @Test
    fun preselectedRestOpensTheRestPickerForThatSetOrForAllSets() {
        // REST with position 1 opens the rest sheet for the second of three sets, each of which
        // has 30 s rest.
        val activity = start(InputFieldType.REST, 1, strength(set(10, 20f), set(10, 20f), set(10, 20f)))

        pickRest(activity, "60s rest", forAllSets = false)
        assertEquals("60s rest", row(activity, 1).findViewById<TextView>(R.id.rest_value).text.toString())
        // intentData reads the object held in the editor's own intent, so the change must land
        // there before finish: only set 1 moves from 30 to 60.
        assertEquals(listOf(30, 60, 30), (activity.intentData().sets.map { it.restSeconds }))

        // Tapping the rest field of row 2 opens the sheet again, this time for that set.
        row(activity, 2).findViewById<View>(R.id.rest_value_input_background).performClick()
        idle()
        // With the all-sets box checked, 90 s replaces the rest of every set, including the 60
        // chosen earlier.
        pickRest(activity, "90s rest", forAllSets = true)
        assertEquals(listOf(90, 90, 90), finish(activity).sets.map { it.restSeconds })
    }

    @Test
    fun restPickedWithoutASetBecomesTheActivitysRest() {
        val activity = start(InputFieldType.REST, -1, strength(set(10, 20f), set(10, 20f)))
        // The sheet is searched here directly rather than through pickRest, which would also
        // require the all-sets checkbox to be visible.
        val sheet = activity.supportFragmentManager.fragments.filterIsInstance<ActivityRestSelectionBottomSheetFragment>().single()
        val options = sheet.requireView().findViewById<LinearLayout>(R.id.rest_options)
        (0 until options.childCount).map { options.getChildAt(it) as TextView }.single { it.text.toString() == "60s rest" }.performClick()
        idle()

        val result = finish(activity)
        // With no set preselected, the picked 60 s becomes the default rest, and both sets keep
        // their own 30 s.
        assertEquals(60, result.defaultRest)
        assertEquals(listOf(30, 30), result.sets.map { it.restSeconds })
    }

    @Test
    fun personalNoteIsCountedAndReturned() {
        // The flow config turns the personal note on, and the editor opens with the note field
        // preselected.
        val data = cardio(Duration(600), ActivityFlowConfig(isPersonalNoteEnabled = true))
        val activity = start(InputFieldType.NOTE, -1, data)

        assertEquals("Personal note", text(activity, R.id.note_title))
        activity.findViewById<EditText>(R.id.note_text).setText("Felt strong today")
        // "Felt strong today" has 4 + 1 + 6 + 1 + 5 = 17 characters, out of a limit of 200.
        assertEquals("17 / 200", text(activity, R.id.note_character_counter))
        assertEquals("Felt strong today", finish(activity).personalNote)
    }

    private fun pickRest(activity: FragmentActivity, label: String, forAllSets: Boolean) {
        // single() fails the test unless exactly one rest sheet is attached.
        val sheet = activity.supportFragmentManager.fragments.filterIsInstance<ActivityRestSelectionBottomSheetFragment>().single()
        val view = sheet.requireView()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.rest_for_all_sets).visibility)
        view.findViewById<CheckBox>(R.id.rest_for_all_sets).isChecked = forAllSets
        val options = view.findViewById<LinearLayout>(R.id.rest_options)
        (0 until options.childCount).map { options.getChildAt(it) as TextView }
            .single { it.text.toString() == label }.performClick()
        idle()
    }

    private fun start(field: InputFieldType, setPosition: Int, data: ActivityEditableData): ActivityEditorActivity {
        val intent = ActivityEditorActivity.createIntent(context, field, setPosition, data)
        // Unlike the detail and player tests, the editor is not made visible; setup alone drives
        // it to resumed.
        val activity = Robolectric.buildActivity(ActivityEditorActivity::class.java, intent).setup().get()
        idle()
        return activity
    }

    private fun finish(activity: ActivityEditorActivity): ActivityEditableData {
        // No save button is pressed: finishing the editor must itself set RESULT_OK and the result
        // data.
        activity.finish()
        assertTrue(activity.isFinishing)
        val shadow = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, shadow.resultCode)
        return shadow.resultIntent.getSerializableExtra(ActivityEditorActivity.EXTRA_EDITABLE_DATA) as ActivityEditableData
    }

    /**
     * Reads the data from the intent the editor was started with, not from its result.
     */
    private fun Activity.intentData() =
        intent.getSerializableExtra(ActivityEditorActivity.EXTRA_EDITABLE_DATA) as ActivityEditableData

    /** Types into a field and leaves it with the keyboard's Done action. */
    private fun type(activity: Activity, id: Int, value: String) {
        val input = activity.findViewById<EditText>(id)
        input.setText(value)
        // The Done action is what makes the editor take the value and update the fields derived
        // from it.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE)
        idle()
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun rows(activity: Activity) = activity.findViewById<LinearLayout>(R.id.sets_container)

    /**
     * Each child of the sets container is cast to a StrengthSetRowView, so this fails on any other
     * kind of child.
     */
    private fun row(activity: Activity, index: Int) = rows(activity).getChildAt(index) as StrengthSetRowView

    /**
     * Ten 50 ms steps advance the main looper 500 ms ahead, so posted and delayed UI work runs
     * before the next assertion.
     */
    private fun idle() = repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)) }

    /**
     * Every test set is a REPS set in kilograms with 30 s rest, the value the rest tests start
     * from.
     */
    private fun set(reps: Int, kg: Float) = StrengthSet(reps, Weight(kg, WeightUnit.KG), SetType.REPS, 30)

    /**
     * showWeight is set so that each set row shows a weight input; the zero distance and speed are
     * only there to fill the data.
     */
    private fun strength(vararg sets: StrengthSet) = ActivityEditableData(
        ActivityDefinition(1, "Bench press", Type.STRENGTH, Difficulty.INTERMEDIATE),
        ActivityFlowConfig(),
        sets = sets.toMutableList(),
        showWeight = true,
        distance = Distance(0f, DistanceUnit.KM),
        speed = Velocity(0f, VelocityUnit.KMH)
    )

    /**
     * Definition 2 has distance and speed fields and a MET of 8, the value behind the 560 kcal
     * case; the data starts at 5 km and 10 km/h.
     */
    private fun cardio(duration: Duration, flowConfig: ActivityFlowConfig = ActivityFlowConfig()) = ActivityEditableData(
        ActivityDefinition(2, "Running", Type.CARDIO, Difficulty.BEGINNER, hasDistanceAndSpeed = true, met = 8f),
        flowConfig,
        duration = duration,
        distance = Distance(5f, DistanceUnit.KM),
        speed = Velocity(10f, VelocityUnit.KMH)
    )
}
