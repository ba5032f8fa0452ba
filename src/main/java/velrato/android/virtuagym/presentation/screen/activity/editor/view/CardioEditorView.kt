/*
 * Lets the user type cardio values into the activity editor and reports each committed change
 * upward. The init block wires every input to commitOnDone, which runs a commit lambda when the
 * field loses focus or the Done or Next keyboard action is pressed. Each lambda parses the text
 * and ignores text that does not parse. Distance, speed and duration are passed on only when they
 * differ from what data already holds. The owner must set the lateinit data and listener before
 * any field can commit or the rest label is tapped.
 */
package velrato.android.virtuagym.presentation.screen.activity.editor.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import velrato.android.activity_core.domain.model.activityeditabledata.ActivityEditableData
import velrato.android.common.data.unit.Calories
import velrato.android.common.domain.conversion.Duration
import velrato.android.common.extensions.onClick
import velrato.android.common.presentation.keyboard.SoftKeyboardController
import velrato.android.virtuagym.pro.base54.R

/**
 * Cardio part of the activity editor: duration (hours, minutes, seconds), distance, speed,
 * calories and rest. A typed value counts once the field loses focus or the keyboard action is
 * pressed; then it goes to [listener] (calories straight into [data]). The owner fills the fields.
 */
class CardioEditorView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * Receives parsed values from this editor; from this view, onRestClicked always gets -1.
     */
    interface Listener {
        fun onSliderTypeChanged(position: Int)
        fun onDurationChanged(duration: Duration)
        fun onDistanceChanged(newDistance: Float)
        fun onSpeedChanged(newSpeed: Float)
        fun onRestClicked(position: Int)
    }

    lateinit var data: ActivityEditableData
    lateinit var listener: Listener

    var hours = 0
    var minutes = 0
    var seconds = 0

    private val softKeyboardController = SoftKeyboardController(context)

    private val hoursText: EditText
    private val minutesText: EditText
    private val secondsText: EditText
    private val distanceText: EditText
    private val speedText: EditText
    private val caloriesText: EditText

    init {
        orientation = VERTICAL
        View.inflate(context, R.layout.cardio_editor_view, this)
        hoursText = findViewById<AppCompatEditText>(R.id.hours_text)
        minutesText = findViewById<AppCompatEditText>(R.id.minutes_text)
        secondsText = findViewById<AppCompatEditText>(R.id.seconds_text)
        distanceText = findViewById<AppCompatEditText>(R.id.distance_input_text)
        speedText = findViewById<AppCompatEditText>(R.id.speed_input_text)
        caloriesText = findViewById<AppCompatEditText>(R.id.calories_input_text)

        // All three duration fields share one commit, so changing any of them rebuilds the whole
        // duration from all three texts.
        listOf(hoursText, minutesText, secondsText).forEach { commitOnDone(it, ::commitDuration) }
        commitOnDone(distanceText) {
            val distance = distanceText.text.toString().toFloatOrNull()
            // Comparing with the stored distance means that leaving the field without a change
            // sends nothing to the listener.
            if (distance != null && distance != data.distance.value) listener.onDistanceChanged(distance)
        }
        commitOnDone(speedText) {
            val speed = speedText.text.toString().toFloatOrNull()
            if (speed != null && speed != data.speed.value) listener.onSpeedChanged(speed)
        }
        commitOnDone(caloriesText) {
            // Calories skip the listener and are written into data even when unchanged; text that
            // is not a whole number is ignored.
            caloriesText.text.toString().toIntOrNull()?.let { data.calories = Calories(it) }
        }

        // Tapping a field's background focuses it, selects its text and opens the keyboard.
        findViewById<ImageView>(R.id.distance_input_background).onClick { select(distanceText) }
        findViewById<ImageView>(R.id.speed_input_background).onClick { select(speedText) }
        findViewById<ImageView>(R.id.calories_input_background).onClick { select(caloriesText) }
        // Cardio has no sets: the rest picker works on the default rest.
        findViewById<TextView>(R.id.rest_value).onClick { listener.onRestClicked(-1) }
    }

    /**
     * Selecting the duration starts at the hours field.
     */
    fun selectDuration() = select(hoursText)

    fun selectDistance() = select(distanceText)

    fun selectSpeed() = select(speedText)

    private fun select(input: EditText) {
        input.requestFocus()
        input.selectAll()
        softKeyboardController.show(input)
    }

    /** Hours up to 23, minutes and seconds up to 59: at most 23:59:59. */
    private fun commitDuration() {
        // Empty or non-numeric fields count as 0 before clamping. For example, texts "30", "" and
        // "75" give Duration(23, 0, 59).
        val duration = Duration(
            fieldValue(hoursText).coerceIn(0, 23),
            fieldValue(minutesText).coerceIn(0, 59),
            fieldValue(secondsText).coerceIn(0, 59)
        )
        // The listener hears only of a change in the total number of seconds, so refocusing the
        // fields without edits sends nothing.
        if (duration.toSeconds() != data.duration.toSeconds()) {
            listener.onDurationChanged(duration)
        }
    }

    /**
     * A blank or non-numeric field yields 0.
     */
    private fun fieldValue(input: EditText): Int = input.text.toString().toIntOrNull() ?: 0

    private fun commitOnDone(input: EditText, commit: () -> Unit) {
        // Losing focus commits, so moving to another field or tapping elsewhere keeps the typed
        // value.
        input.setOnFocusChangeListener { _, hasFocus -> if (!hasFocus) commit() }
        input.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) commit()
            // Returning false lets the keyboard action's normal handling go on, such as moving
            // focus. A Next press may therefore also reach the focus-loss commit.
            false
        }
    }
}
