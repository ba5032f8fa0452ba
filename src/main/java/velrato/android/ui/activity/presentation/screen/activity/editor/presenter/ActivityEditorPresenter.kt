package velrato.android.ui.activity.presentation.screen.activity.editor.presenter

import velrato.android.activity_core.domain.model.activity.set.SetType
import velrato.android.activity_core.domain.model.activityeditabledata.ActivityEditableData
import velrato.android.common.data.analytics.FirebaseAnalyticsInteractor
import velrato.android.common.data.unit.Velocity
import velrato.android.common.domain.UserDetails
import velrato.android.common.domain.model.difficulty.Difficulty
import javax.inject.Inject

/** Holds the activity being edited and the rules that keep its values consistent. */
class ActivityEditorPresenter @Inject constructor(
    val analyticsInteractor: FirebaseAnalyticsInteractor,
    val activityCalorieCalculator: ActivityCalorieCalculator,
    val userDetails: UserDetails
) {

    lateinit var view: View
    lateinit var activityEditableData: ActivityEditableData

    /** Whether the activity had a personal note when the editor opened. */
    var hasPersonalNote = false

    var setSelectionState: SetSelectionState? = null

    /** The reps/time slider's position picks the set type (positions follow [SetType]'s order). */
    fun setSliderType(position: Int) {
        // The position indexes SetType.values() directly, so reordering SetType changes what each
        // slider position means. An out-of-range position throws.
        activityEditableData.setType = SetType.values()[position]
    }

    /** Speed from distance and duration; 0 while the duration is 0. */
    fun recalculateSpeed() {
        val data = activityEditableData
        val seconds = data.duration.toSeconds()
        // Distance per second times 3600 gives distance per hour; 5 over 1800 s is 10. The speed
        // keeps its current unit.
        val speed = if (seconds > 0) data.distance.value / seconds * 3600 else 0f
        data.speed = Velocity(speed, data.speed.unit)
        view.bindCardioEditor(data)
    }

    /** Sets can be added until there are [MAX_SETS]. */
    fun refresh() {
        // With MAX_SETS at 5, the button hides once the fifth set exists.
        if (activityEditableData.sets.size < MAX_SETS) {
            view.showAddSetButton()
        } else {
            view.hideAddSetButton()
        }
    }

    /** The set that has the user's attention, and whether it should be scrolled into view. */
    class SetSelectionState(val index: Int, val scrollIntoView: Boolean)

    enum class InputFieldType {
        NONE, SET, REST, NOTE, PERSONAL_NOTE, DURATION, DISTANCE, SPEED
    }

    interface View {
        val activityEditableData: ActivityEditableData
        val preSelectedInputField: InputFieldType?
        val preSelectedSetPosition: Int

        fun bindCardioEditor(activityEditableData: ActivityEditableData)
        fun bindStrengthEditor(activityEditableData: ActivityEditableData)
        fun bindStrengthSets(activityEditableData: ActivityEditableData)
        fun loadActivityImage(originalImageUrl: String?, showIcon: Boolean)
        fun setActivityName(nameText: String)
        fun setDifficulty(difficulty: Difficulty)
        fun setAmountLabel(useSeconds: Boolean)
        fun setInitialSliderType(isSecondsSet: Boolean)
        fun showStrengthEditor()
        fun showCardioEditor()
        fun showSpeedFields()
        fun showDistanceFields()
        fun showCaloriesFields()
        fun showAddSetButton()
        fun hideAddSetButton()
        fun showWeightFutureStatus()
        fun showWorkoutNote(note: String)
        fun showPersonalNote(personalNote: String)
        fun showRestSelection(index: Int)
        fun scrollToSetView(setIndex: Int)
        fun focusPersonalNote()
        fun focusDurationInput()
        fun focusDistanceInput()
        fun focusSpeedInput()
        fun clearInputFocus()
        fun finishWithResult()
    }

    companion object {
        const val MAX_SETS = 5
    }
}
