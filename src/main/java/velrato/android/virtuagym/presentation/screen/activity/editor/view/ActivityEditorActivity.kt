/*
 * Lets the user edit one activity's ActivityEditableData, taken from the launch intent, through
 * either a cardio editor (duration, distance, speed, calories, rest) or a strength editor (set
 * type slider plus one row per set), with an optional workout or personal note below. The listener
 * objects built in the bind methods write each change straight into presenter.activityEditableData
 * and then rebind the views from that object, so the presenter's data object is the single shared
 * state. The screen is also the presenter's View and often calls itself back through
 * presenter.view. Keyboard callbacks drive scrolling: focusedInputField and selectedSetIndex
 * choose the target, and scroll_view.tag keeps the scroll position to restore when the keyboard
 * hides.
 */
package velrato.android.virtuagym.presentation.screen.activity.editor.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.lifecycle.lifecycleScope
import velrato.android.activity_core.domain.model.activity.set.SetType
import velrato.android.activity_core.domain.model.activity.set.StrengthSet
import velrato.android.activity_core.domain.model.activityeditabledata.ActivityEditableData
import velrato.android.common.data.analytics.AnalyticsEvent
import velrato.android.common.data.analytics.AnalyticsParameterBuilder
import velrato.android.common.data.analytics.AnalyticsParameterEvent
import velrato.android.common.data.analytics.AnalyticsScreen
import velrato.android.common.data.unit.Distance
import velrato.android.common.data.unit.Velocity
import velrato.android.common.data.unit.Weight
import velrato.android.common.domain.conversion.Duration
import velrato.android.common.domain.model.difficulty.Difficulty
import velrato.android.common.extensions.addElevationWhenScrolledDown
import velrato.android.common.extensions.addStatusBarPadding
import velrato.android.common.extensions.dpToPx
import velrato.android.common.extensions.getYPosition
import velrato.android.common.extensions.gone
import velrato.android.common.extensions.onClick
import velrato.android.common.extensions.visible
import velrato.android.common.extensions.showBottomSheet
import velrato.android.common.presentation.base.BaseActivity
import velrato.android.common.presentation.image.loader.ImageLoader
import velrato.android.common.presentation.image.loader.ImageQualityPath
import velrato.android.common.presentation.keyboard.SoftKeyboardController
import velrato.android.common.presentation.widget.statuslabel.StatusLabelWidget
import velrato.android.ui.activity.presentation.screen.activity.editor.presenter.ActivityEditorPresenter
import velrato.android.ui.activity.presentation.screen.activity.editor.presenter.ActivityEditorPresenter.InputFieldType
import velrato.android.ui.activity.presentation.screen.activity.editor.view.ActivityEditorStrengthView
import velrato.android.ui.activity.presentation.screen.activity.editor.view.StrengthSetRowView
import velrato.android.ui.activity.presentation.screen.activity.editor_strength.view.AdjustResizeKeyboardScrollViewHelper
import velrato.android.ui.activity.presentation.screen.activity.editor_strength.view.AdjustResizeKeyboardScrollViewHelper.OnKeyboardChangeListener
import velrato.android.virtuagym.data.injection.Injector
import velrato.android.virtuagym.pro.base54.R
import kotlinx.android.synthetic.main.activity_activity_editor.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import javax.inject.Inject
import kotlin.math.roundToInt

/**
 * Besides the presenter's View, the class listens to the keyboard helper and to the rest bottom
 * sheet, whose picks come back through onRestSelected and setRestForAllSets.
 */
class ActivityEditorActivity : BaseActivity(), ActivityEditorPresenter.View, OnKeyboardChangeListener, ActivityRestSelectionBottomSheetFragment.Listener {

    @Inject
    lateinit var softKeyboardController: SoftKeyboardController

    @Inject
    lateinit var keyboardHelper: AdjustResizeKeyboardScrollViewHelper

    /**
     * Falls back to -1 when the extra is absent. In onCreate it feeds scrollToSetView, where -1
     * finds no row, and showRestSelection, where -1 means the default rest.
     */
    override val preSelectedSetPosition: Int by lazy {
        intent.getIntExtra(EXTRA_SELECTED_SET_POSITION, -1)
    }

    /**
     * The safe cast gives null when the extra is missing or of another type, and null falls into
     * the empty else branch in onCreate, so no field gets focus.
     */
    override val preSelectedInputField: InputFieldType? by lazy {
        intent.getSerializableExtra(EXTRA_SELECTED_INPUT_FIELD) as? InputFieldType
    }
    /**
     * Set that rest selection and keyboard scrolling aim at; -1 means none, which onRestSelected
     * treats as the default rest and onKeyBoardVisible skips.
     */
    private var selectedSetIndex = -1

    @Inject
    lateinit var presenter: ActivityEditorPresenter

    @Inject
    lateinit var imageLoader: ImageLoader

    /**
     * Kind of field that last took focus; in this class it is only ever set to NOTE or SET, and
     * onKeyBoardVisible uses it to choose between scrolling to the note and scrolling to a set
     * row.
     */
    private var focusedInputField: InputFieldType? = null

    /**
     * One sheet instance is reused for every rest pick; its selectedRest and hasSelectedRest are
     * set just before each show.
     */
    private var restSelectionFragment = ActivityRestSelectionBottomSheetFragment()

    /**
     * Wait before focusing the note in focusPersonalNote.
     */
    private var noteFocusDelayMs = 200L

    /**
     * Non-null cast, so the screen cannot start without this extra; createIntent always puts it.
     */
    override val activityEditableData: ActivityEditableData by lazy {
        intent.getSerializableExtra(EXTRA_EDITABLE_DATA) as ActivityEditableData
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_activity_editor)

        // Must run before keyboardHelper and presenter are touched below, since reading a lateinit
        // field before assignment throws.
        Injector.obtain(this).inject(this)

        keyboardHelper.setupWith(this)
        keyboardHelper.listener = this

        initSoftKeyboardListener()

        setSupportActionBar(toolbar)
        displayBackArrow(toolbar)
        supportActionBar?.setTitle(R.string.editor)

        toolbar.addStatusBarPadding()
        scroll_view.addElevationWhenScrolledDown(toolbar)
        initApplyToAllSetsButton()

        initNoteEditTexts()

        setSystemUI(BaseActivity.SystemUiDisplayOptions.WHITE_STATUSBAR_LIGHT_TRANSPARENT_NAV)
        setNavigationBarColor(R.color.white_fifty_percent_alpha, screen_container)

        // The view and data are handed to the presenter before any bind call, because every
        // listener reads and writes presenter.activityEditableData rather than the local property.
        presenter.view = this
        presenter.activityEditableData = activityEditableData

        val activityDefinition = presenter.activityEditableData.activityDefinition
        // Remembers whether a personal note existed on entry; finish compares against it to detect
        // a newly added note.
        presenter.hasPersonalNote = !presenter.activityEditableData.personalNote.isNullOrEmpty()

        loadActivityImage(activityDefinition.imageUrl, activityDefinition.isCardio)
        setActivityName(activityDefinition.name)
        setDifficulty(activityDefinition.difficulty)

        // The cardio and strength checks are independent ifs, so a definition flagged as both
        // would get both editors.
        if (activityDefinition.isCardio) {
            showCardioEditor()
            bindCardioEditor(presenter.activityEditableData)

            if (activityDefinition.hasDistanceAndSpeed) {
                showDistanceFields()
                showSpeedFields()
            }
            showCaloriesFields()
        }

        if (activityDefinition.isStrength) {
            showStrengthEditor()
            bindStrengthEditor(presenter.activityEditableData)
            // Slider position and amount label are set from the data's set type before the rows
            // are built.
            setInitialSliderType(presenter.activityEditableData.isSecondsSetType())
            setAmountLabel(presenter.activityEditableData.isSecondsSetType())
            bindStrengthSets(presenter.activityEditableData)
            presenter.refresh()
        }

        // Show weight future status
        if (presenter.activityEditableData.isStrength()) {
            // A strength activity dated in the future gets the neutral weight explanation label.
            val timestamp = presenter.activityEditableData.flowConfig.timestamp
            if (timestamp?.isInFuture == true) {
                showWeightFutureStatus()
            }
        }

        // Read notes and show fields if needed.
        val showNoteField = presenter.activityEditableData.flowConfig.isWorkoutNoteEnabled
        // The watcher from initNoteEditTexts is already attached here, so setting the note text
        // also runs afterTextChanged, which writes the same text back into the data.
        val workoutNote = presenter.activityEditableData.workoutNote ?: ""
        if (showNoteField) {
            presenter.view.showWorkoutNote(workoutNote)
        }

        // Both notes share note_text and note_title, so if both flags are on, the personal note,
        // shown second, replaces the workout note on screen.
        val showPersonalNoteField = presenter.activityEditableData.flowConfig.isPersonalNoteEnabled
        val personalNote = presenter.activityEditableData.personalNote ?: ""
        if (showPersonalNoteField) {
            presenter.view.showPersonalNote(personalNote)
        }

        // Jump to the preselected input field.
        when (presenter.view.preSelectedInputField) {
            // NOTE, PERSONAL_NOTE and NONE all focus the note field; null or any other value
            // leaves focus alone.
            InputFieldType.SET -> presenter.view.scrollToSetView(presenter.view.preSelectedSetPosition)
            InputFieldType.REST -> presenter.view.showRestSelection(presenter.view.preSelectedSetPosition)
            InputFieldType.NOTE -> presenter.view.focusPersonalNote()
            InputFieldType.PERSONAL_NOTE -> presenter.view.focusPersonalNote()
            InputFieldType.NONE -> presenter.view.focusPersonalNote()
            InputFieldType.DURATION -> presenter.view.focusDurationInput()
            InputFieldType.DISTANCE -> presenter.view.focusDistanceInput()
            InputFieldType.SPEED -> presenter.view.focusSpeedInput()
            else -> {
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to the screen tracks it again, with the definition id
        // and "strength" or "cardio" as view mode.
        val contentId = presenter.activityEditableData.activityDefinition.id.toString()
        val viewMode = if (presenter.activityEditableData.activityDefinition.isStrength) "strength" else "cardio"
        val parameterBuilder = AnalyticsParameterBuilder()
        parameterBuilder.add(AnalyticsParameterEvent.CONTENT_ID, contentId)
        parameterBuilder.add(AnalyticsParameterEvent.VIEW_MODE, viewMode)
        presenter.analyticsInteractor.trackScreen(AnalyticsScreen.ACTIVITY_EDITOR, parameterBuilder)
    }

    /**
     * Each call builds a fresh listener and rewrites every cardio field from the data; the
     * listeners call it again after each change, so the fields always mirror
     * presenter.activityEditableData.
     */
    override fun bindCardioEditor(activityEditableData: ActivityEditableData) {

        val cardioEditorListener = object : CardioEditorView.Listener {
            override fun onSliderTypeChanged(position: Int) {
                presenter.setSliderType(position)
            }

            // A new duration changes calories through the calculator and, only for activities with
            // distance and speed, the speed as well, before the fields are redrawn.
            override fun onDurationChanged(duration: Duration) {
                presenter.activityEditableData.duration = duration
                presenter.activityEditableData.calories = presenter.activityCalorieCalculator.calculateCalories(presenter.activityEditableData)
                if (presenter.activityEditableData.activityDefinition.hasDistanceAndSpeed) {
                    presenter.recalculateSpeed()
                }
                presenter.view.bindCardioEditor(presenter.activityEditableData)
            }

            override fun onDistanceChanged(newDistance: Float) {
                val data = presenter.activityEditableData
                // Distance is capped at 120 in its current unit, so entering 150 stores 120; the
                // unit itself never changes here.
                data.distance = Distance(Math.min(newDistance, 120f), presenter.activityEditableData.distance.unit)
                presenter.view.bindCardioEditor(presenter.activityEditableData)
                presenter.recalculateSpeed()
            }

            override fun onRestClicked(position: Int) {
                showRestSelection(position)
            }

            override fun onSpeedChanged(newSpeed: Float) {
                val data = presenter.activityEditableData
                // Speed is capped at 80 in its current unit, so entering 95 stores 80.
                data.speed = Velocity(Math.min(newSpeed, 80f), presenter.activityEditableData.speed.unit)
                presenter.view.bindCardioEditor(presenter.activityEditableData)

                // Derive the distance from the new speed and the duration.
                // Speed is per hour and duration is in seconds, so speed / 3600 * seconds gives
                // the distance. For example, 12 per hour over 1800 s gives 12 / 3600 * 1800 = 6.
                // The result is capped at 120, the same limit as manual distance entry.
                val derivedDistance = Math.min(data.speed.value / 3600 * data.duration.toSeconds(), 120f)
                data.distance = Distance(derivedDistance, data.distance.unit)
                presenter.view.bindCardioEditor(presenter.activityEditableData)
            }
        }

        val editorView = cardio_editor_view
        editorView.data = activityEditableData
        editorView.listener = cardioEditorListener

        // Each time component is clamped on its own for display: a seconds value of 75 shows as 59
        // and an hours value of 30 shows as 23.
        editorView.seconds = Math.min(activityEditableData.duration.seconds, 59)
        editorView.minutes = Math.min(editorView.data.duration.minutes, 59)
        editorView.hours = Math.min(editorView.data.duration.hours, 23)

        // setTextKeepState keeps the cursor and selection while these fields are rewritten after
        // every edit.
        editorView.findViewById<AppCompatEditText>(R.id.seconds_text).setTextKeepState(editorView.seconds.toString())
        editorView.findViewById<AppCompatEditText>(R.id.minutes_text).setTextKeepState(editorView.minutes.toString())
        editorView.findViewById<AppCompatEditText>(R.id.hours_text).setTextKeepState(editorView.hours.toString())

        editorView.findViewById<TextView>(R.id.rest_value).text =
            editorView.resources.getString(R.string.rest_as_unit, editorView.data.defaultRest ?: 0)
        editorView.findViewById<TextView>(R.id.distance_input_label).setText(editorView.data.distance.unit.nameResId)
        editorView.findViewById<AppCompatEditText>(R.id.distance_input_text).setText(editorView.data.distance.value.toString())
        editorView.findViewById<TextView>(R.id.speed_input_label).setText(editorView.data.speed.unit.nameResId)
        editorView.findViewById<AppCompatEditText>(R.id.speed_input_text).setText(editorView.data.speed.value.toString())
        // Null calories are shown as "0".
        editorView.findViewById<AppCompatEditText>(R.id.calories_input_text).setText((editorView.data.calories?.value ?: 0).toString())
    }

    /**
     * Wires the set type slider and the add-set action, and changes the layout when the activity
     * has no set amount.
     */
    override fun bindStrengthEditor(activityEditableData: ActivityEditableData) {

        val listener = object : StrengthEditorView.Listener {
            override fun onSliderPositionChanged(position: Int) {
                // The slider position indexes SetType.values() in declaration order, so slider
                // order must match the enum; a position past the last constant throws.
                val clickedSetType = SetType.values()[position]
                val data = presenter.activityEditableData
                // Only a real change converts every set through changeType, rebuilds the rows and
                // switches the amount label; tapping the current type does nothing.
                if (clickedSetType != data.setType) {
                    data.setType = clickedSetType
                    presenter.activityEditableData.sets.forEach { it.changeType(clickedSetType) }

                    presenter.view.bindStrengthSets(presenter.activityEditableData)

                    val isSeconds = clickedSetType == SetType.SECONDS
                    presenter.view.setAmountLabel(isSeconds)
                }
            }

            override fun onAddSetClicked() {
                // The new set copies the last one; with no sets it starts at 12 repetitions, zero
                // weight in the user's unit, REPS and 30 seconds of rest.
                val lastSet = presenter.activityEditableData.sets.lastOrNull()?.duplicate() ?: StrengthSet(
                    12,
                    Weight(0f, presenter.userDetails.weightUnit),
                    SetType.REPS,
                    30
                )
                presenter.activityEditableData.sets.add(lastSet)
                presenter.view.bindStrengthSets(presenter.activityEditableData)

                // Index of the set just appended: with 3 sets before the add, size becomes 4 and
                // index 3 receives focus.
                val lastSetIndex = Math.max(0, presenter.activityEditableData.sets.size - 1)
                presenter.view.scrollToSetView(lastSetIndex)
                presenter.refresh()
            }
        }

        with(strength_editor_view) {
            this.listener = listener

            // With no set amount, the label's margins are removed and the guideline moves to the
            // far edge at 100 percent, so the label takes the whole width.
            if (!activityEditableData.activityDefinition.hasSetAmount) {
                val label = findViewById<TextView>(R.id.set_amount_label)
                val layoutParams = label.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.marginStart = 0
                layoutParams.marginEnd = 0

                val guideline = findViewById<Guideline>(R.id.middle)
                guideline.setGuidelinePercent(1f)
            }
        }
    }

    /**
     * Rows are kept in step with the sets list by position: existing row views are reused and
     * rebound, missing ones are added and surplus ones removed.
     */
    override fun bindStrengthSets(activityEditableData: ActivityEditableData) {
        val listener = object : ActivityEditorStrengthView.Listener {
            // Selection and focus differ only in the scroll flag given to the presenter; both
            // scroll now if the keyboard is already up, otherwise onKeyBoardVisible scrolls later
            // using selectedSetIndex.
            override fun onSetSelected(index: Int) {
                focusedInputField = InputFieldType.SET
                selectedSetIndex = index
                presenter.setSelectionState = ActivityEditorPresenter.SetSelectionState(
                    index,
                    false
                ) // Do not scroll the set into view.
                if (keyboardHelper.isKeyboardVisible) {
                    scrollToSetRow(index, keyboardHelper.keyboardHeight, true)
                }
            }

            override fun onSetFocused(index: Int) {
                focusedInputField = InputFieldType.SET
                selectedSetIndex = index
                presenter.setSelectionState = ActivityEditorPresenter.SetSelectionState(
                    index,
                    true
                ) // Scroll the set into view.
                if (keyboardHelper.isKeyboardVisible) {
                    scrollToSetRow(index, keyboardHelper.keyboardHeight, true)
                }
            }

            // Done moves focus to the next row; on the last row it closes the keyboard. The size
            // checked is that of the data object passed to bindStrengthSets.
            override fun onSetEditingDone(index: Int) {
                val nextIndex = index + 1
                if (nextIndex < activityEditableData.sets.size) {
                    scrollToSetView(nextIndex)
                } else {
                    hideKeyboard()
                }
            }

            override fun onRestClicked(index: Int) {
                selectedSetIndex = index
                presenter.view.showRestSelection(index)
            }

            // The selected index is adjusted for the removal: selected 3 and removed 1 gives 2;
            // removing the selected 3 out of four sets leaves three, so min(3, 2) gives 2;
            // removing a later set keeps it. scrollToSetView posts its focus request, so it runs
            // after the rebind below.
            override fun onSetRemoved(index: Int) {
                presenter.activityEditableData.sets.removeAt(index)
                val setCount = presenter.activityEditableData.sets.size
                presenter.setSelectionState?.let { state ->
                    var selectedIndex = state.index
                    if (index < selectedIndex) {
                        selectedIndex--
                    } else if (index <= selectedIndex) {
                        // With the last set gone, setCount - 1 is -1, and getChildAt(-1) returns
                        // null in scrollToSetView, so nothing is focused.
                        selectedIndex = Math.min(selectedIndex, setCount - 1)
                    }
                    presenter.view.scrollToSetView(selectedIndex)
                }
                presenter.view.bindStrengthSets(presenter.activityEditableData)
                // The same limit of 5 sets decides in scrollToSetRow whether the add-set button
                // sits below the last row.
                if (setCount < 5) {
                    presenter.view.showAddSetButton()
                }
            }

            override fun onSetValueChanged(index: Int, value: Int) {
                // Indices outside the list are ignored, so a callback from a row that is being
                // removed changes nothing.
                if (index >= 0 && index < presenter.activityEditableData.sets.size) {
                    presenter.activityEditableData.sets[index].amount = value
                }
            }

            override fun onSetWeightChanged(index: Int, newWeight: Weight) {
                if (index >= 0 && index < presenter.activityEditableData.sets.size) {
                    presenter.activityEditableData.sets[index].weight = newWeight
                }
            }
        }

        // Local helper so the listener above is captured once for every row.
        fun prepareView(setsContainer: ActivityEditorStrengthView) {
            setsContainer.data = activityEditableData
            setsContainer.listener = listener

            var index = 0
            activityEditableData.sets.forEach { _ ->
                if (index < setsContainer.childCount) {
                    val setRow = setsContainer.getChildAt(index) as StrengthSetRowView
                    setRow.bindPosition(index)
                } else {
                    val context = setsContainer.context
                    // A new row receives the shared sets list, the showWeight flag and the same
                    // listener as the container.
                    setsContainer.addView(
                        StrengthSetRowView(
                            context,
                            index,
                            setsContainer.data.sets,
                            setsContainer.data.showWeight,
                            setsContainer.listener
                        )
                    )
                }
                index++
            }
            // Rows of removed sets go.
            while (setsContainer.childCount > activityEditableData.sets.size) {
                setsContainer.removeViewAt(setsContainer.childCount - 1)
            }
            // requestLayout is posted so it runs after the current pass, once rows have been added
            // or removed.
            setsContainer.post { setsContainer.requestLayout() }
        }

        val setsContainer = strength_editor_view.findViewById<ActivityEditorStrengthView>(R.id.sets_container)
        prepareView(setsContainer)
    }

    /**
     * Rest chosen with "apply to all" goes to every set; an empty sets list stays unchanged, but
     * the event is still tracked and the sheet closed.
     */
    override fun setRestForAllSets(rest: Int) {
        presenter.analyticsInteractor.trackEvent(AnalyticsEvent.ACTION_ACTIVITY_REST_MODIFY)
        presenter.activityEditableData.sets.forEach { it.restSeconds = rest }
        presenter.view.bindStrengthSets(presenter.activityEditableData)
        restSelectionFragment.dismiss()
    }

    /**
     * Cardio has no sets, so the chosen rest becomes the default rest. For strength it goes to the
     * set at selectedSetIndex, or to the default rest when no set is selected (-1).
     */
    override fun onRestSelected(rest: Int) {
        // Read once so every branch below acts on the same index.
        val setIndex = selectedSetIndex
        presenter.analyticsInteractor.trackEvent(AnalyticsEvent.ACTION_ACTIVITY_REST_MODIFY)
        if (presenter.activityEditableData.activityDefinition.isCardio) {
            presenter.activityEditableData.defaultRest = rest
            presenter.view.bindCardioEditor(presenter.activityEditableData)
        } else if (setIndex < 0) {
            presenter.activityEditableData.defaultRest = rest
        } else {
            presenter.activityEditableData.sets[setIndex].restSeconds = rest
            presenter.view.bindStrengthSets(presenter.activityEditableData)
        }
        restSelectionFragment.dismiss()
    }

    /**
     * A set index preselects that set's rest in the sheet; -1 preselects the default rest, or 0
     * when none is set.
     */
    override fun showRestSelection(index: Int) {
        selectedSetIndex = index
        if (index >= 0) {
            restSelectionFragment.selectedRest = activityEditableData.sets[index].restSeconds
            restSelectionFragment.hasSelectedRest = true
        } else {
            restSelectionFragment.selectedRest = activityEditableData.defaultRest ?: 0
        }
        restSelectionFragment.showBottomSheet(screen_container)
    }

    /**
     * Informs the user that weights for a future date are calculated, using the neutral colour.
     */
    override fun showWeightFutureStatus() {
        status_label.setStatusColor(StatusLabelWidget.StatusColor.NEUTRAL)
        status_label.setStatusMessage(resources.getString(R.string.weight_calculated_future_explanation))
        status_label.showStatusLabel()
    }

    override fun setActivityName(nameText: String) {
        name.text = nameText
    }

    override fun setDifficulty(difficulty: Difficulty) {
        level.text = resources.getString(difficulty.titleResId)
    }

    override fun hideAddSetButton() {
        strength_editor_view.findViewById<ConstraintLayout>(R.id.add_set_button).gone()
    }

    override fun showAddSetButton() {
        strength_editor_view.findViewById<ConstraintLayout>(R.id.add_set_button).visible()
    }

    override fun setAmountLabel(useSeconds: Boolean) {
        strength_editor_view.setAmountLabel(useSeconds)
    }

    /**
     * Requests the 180 by 180 thumbnail path, resized to the list thumbnail dimension on both
     * sides, with the default activity icon as placeholder.
     */
    override fun loadActivityImage(originalImageUrl: String?, showIcon: Boolean) {
        val loader = imageLoader.load(originalImageUrl, ImageQualityPath.ACTIVITY_THUMB_180_180)
        loader.resizeDimen(
            R.dimen.list_item_height_activity_thumb,
            R.dimen.list_item_height_activity_thumb
        )
        loader.placeholder(R.drawable.ic_activity_default)

        loader.into(image)
    }

    override fun setInitialSliderType(isSecondsSet: Boolean) {
        strength_editor_view.setInitialSliderType(isSecondsSet)
    }

    override fun showStrengthEditor() {
        strength_editor_view.visible()
    }

    override fun showCardioEditor() {
        cardio_editor_view.visible()
    }

    override fun showSpeedFields() {
        with(cardio_editor_view) {
            findViewById<TextView>(R.id.speed_label).visible()
            findViewById<AppCompatEditText>(R.id.speed_input_text).visible()
            findViewById<ImageView>(R.id.speed_input_background).visible()
            findViewById<TextView>(R.id.speed_input_label).visible()
        }
    }

    override fun showDistanceFields() {
        with(cardio_editor_view) {
            findViewById<TextView>(R.id.distance_label).visible()
            findViewById<AppCompatEditText>(R.id.distance_input_text).visible()
            findViewById<ImageView>(R.id.distance_input_background).visible()
            findViewById<TextView>(R.id.distance_input_label).visible()
        }
    }

    override fun showCaloriesFields() {
        with(cardio_editor_view) {
            findViewById<TextView>(R.id.calories_label).visible()
            findViewById<AppCompatEditText>(R.id.calories_input_text).visible()
            findViewById<ImageView>(R.id.calories_input_background).visible()
            findViewById<TextView>(R.id.calories_input_label).visible()
        }
    }

    override fun focusDurationInput() {
        cardio_editor_view.selectDuration()
    }

    override fun focusDistanceInput() {
        cardio_editor_view.selectDistance()
    }

    override fun focusSpeedInput() {
        cardio_editor_view.selectSpeed()
    }

    /**
     * Only the cardio inputs lose focus here; finish and the apply-to-all button both call this.
     */
    override fun clearInputFocus() {
        with(cardio_editor_view) {
            findViewById<AppCompatEditText>(R.id.hours_text).clearFocus()
            findViewById<AppCompatEditText>(R.id.minutes_text).clearFocus()
            findViewById<AppCompatEditText>(R.id.seconds_text).clearFocus()

            findViewById<AppCompatEditText>(R.id.distance_input_text).clearFocus()
            findViewById<AppCompatEditText>(R.id.speed_input_text).clearFocus()
            findViewById<AppCompatEditText>(R.id.calories_input_text).clearFocus()
        }
    }

    /**
     * Routed through presenter.view, which is this screen; finishWithResult calls super.finish, so
     * this override does not run again.
     */
    override fun finish() {
        // The event fires only when the activity opened with no personal note (recorded in
        // onCreate) and now has one. Editing an existing note does not count.
        if (!presenter.hasPersonalNote && !presenter.activityEditableData.personalNote.isNullOrEmpty()) {
            presenter.analyticsInteractor.trackEvent(AnalyticsEvent.ACTION_ACTIVITY_PERSONAL_NOTE_ADDED)
        }
        presenter.view.clearInputFocus()
        presenter.view.finishWithResult()
    }

    override fun finishWithResult() {
        // Returns the launch intent as result data with RESULT_OK.
        setResult(Activity.RESULT_OK, intent)
        super.finish()
    }

    private fun initSoftKeyboardListener() {
        // A tap on empty space inside the scroll content closes the keyboard.
        scroll_view_inner_container.onClick {
            hideKeyboard()
        }
    }

    private fun updateNoteCharacterCounter(length: Int) {
        // Shows the length against a 200 limit, for example "37 / 200".
        note_character_counter.text = "$length / 200"
    }

    private fun initNoteEditTexts() {
        note_text.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {
                // noop
            }

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                // noop
            }

            // note_text.tag holds the last line count; going from 2 lines to 3 by typing a newline
            // scrolls to the note. An empty text counts as 1 line, since lines() returns one empty
            // string.
            override fun afterTextChanged(editable: Editable?) {
                editable?.let {
                    // Check if the number of lines differ, then scroll.
                    val oldLineCount = note_text.tag as? Int ?: 0
                    val newLineCount = it.lines().size
                    if (oldLineCount != newLineCount) {
                        scrollToPersonalNote(keyboardHelper.keyboardHeight)
                    }
                    note_text.tag = newLineCount

                    updateNoteCharacterCounter(it.length)

                    val note = it.toString()
                    val data = presenter.activityEditableData
                    val flowConfig = data.flowConfig
                    // The personal note wins when both flags are on; with neither flag on, the
                    // typed text is not stored.
                    when {
                        flowConfig.isPersonalNoteEnabled -> {
                            data.personalNote = note
                        }
                        flowConfig.isWorkoutNoteEnabled -> {
                            data.workoutNote = note
                        }
                    }
                }
            }
        })

        // Marks the note as the focus target, so onKeyBoardVisible scrolls to it rather than to a
        // set.
        note_text.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                focusedInputField = InputFieldType.NOTE
            }
        }

        // With the keyboard already up, the scroll happens here; otherwise the keyboard is shown
        // and onKeyBoardVisible does the scrolling for NOTE.
        note_container.onClick {
            focusedInputField = InputFieldType.NOTE
            if (keyboardHelper.isKeyboardVisible) {
                note_text.requestFocus()
                scrollToPersonalNote(keyboardHelper.keyboardHeight)
            } else {
                note_text.requestFocus()
                softKeyboardController.show(note_text)
            }
        }
    }

    override fun showWorkoutNote(note: String) {
        updateNoteCharacterCounter(note.length)

        note_title.setText(R.string.workout_note_title)
        note_text.setText(note)
        note_container.visible()
    }

    override fun showPersonalNote(personalNote: String) {
        updateNoteCharacterCounter(personalNote.length)

        note_title.setText(R.string.personal_note_title)
        note_text.setText(personalNote)
        note_container.visible()
    }

    override fun focusPersonalNote() {
        // The coroutine belongs to lifecycleScope, so it is cancelled if the screen is destroyed
        // within the 200 ms wait.
        lifecycleScope.launch {
            delay(noteFocusDelayMs)
            focusedInputField = InputFieldType.NOTE
            note_text?.requestFocus()
            // Puts the cursor after the last character so typing continues the existing note.
            note_text?.setSelection(note_text.text.length)
            softKeyboardController.show(note_text)
        }
    }

    /**
     * Scrolling here happens through focus on the row; the request is posted so rows added by a
     * rebind just before exist by then, and an out-of-range index finds no child.
     */
    override fun scrollToSetView(setIndex: Int) {
        val setsContainer = strength_editor_view.findViewById<ActivityEditorStrengthView>(R.id.sets_container)
        setsContainer.post { setsContainer.getChildAt(setIndex)?.requestFocus() }
    }

    /**
     * Worked example: keyboardHeight 900, note top 700 and height 300 give bottom 1000 and a delta
     * of -100, so scrollToY scrolls down by 100.
     */
    private fun scrollToPersonalNote(keyboardHeight: Int) {
        // A 40 dp minimum keeps the measured note height usable for the bottom calculation;
        // onKeyBoardHidden resets it to 0.
        note_container.minHeight = 40.dpToPx(this)
        val personalNote = note_container
        val noteTop = personalNote.getYPosition()
        // keyline1 is subtracted so the note lands that far below the visible top rather than
        // flush with it.
        val noteTopOffset = noteTop - resources.getDimension(R.dimen.keyline1).roundToInt()
        val noteBottom = personalNote.height + noteTop
        val scrollDeltaToNoteBottom = keyboardHeight - noteBottom
        scrollToY(noteTopOffset - scroll_view.top, scrollDeltaToNoteBottom, true)
    }

    /**
     * Does nothing when no row exists at setIndex.
     */
    private fun scrollToSetRow(setIndex: Int, keyboardHeight: Int, animated: Boolean) {
        val selectedSetView = strength_editor_view.setsContainer.getChildAt(setIndex) ?: return
        val top = (selectedSetView.getYPosition() - resources.getDimension(R.dimen.keyline1)).roundToInt() - scroll_view.top
        val setCount = activityEditableData.sets.size
        // For the last row, while fewer than 5 sets leave the add-set button visible, the bottom
        // is the button's bottom so it stays in view too.
        val bottom = if (setIndex == setCount - 1 && setCount < 5) {
            strength_editor_view.addSetButton.getYPosition() + strength_editor_view.addSetButton.height
        } else {
            selectedSetView.getYPosition() + selectedSetView.height
        }

        // The apply-to-all bar shown above the keyboard is subtracted: keyboardHeight 900, bar 60
        // and bottom 880 give -40, so the view scrolls down by 40.
        val applyToAllSetsButtonHeight = resources.getDimension(R.dimen.apply_to_all_sets_height).roundToInt()
        val scrollDeltaToBottom = (keyboardHeight - applyToAllSetsButtonHeight - bottom)
        scrollToY(top, scrollDeltaToBottom, animated)
    }

    /**
     * Bottom overflow takes precedence: with scrollY 400, a delta of -150 scrolls to 550; only
     * when the bottom fits does a negative top scroll up, e.g. top -100 gives 300, never below 0.
     */
    private fun scrollToY(top: Int, scrollDeltaToBottom: Int, animated: Boolean) {
        var toY = -1
        if (scrollDeltaToBottom < 0) {
            toY = scroll_view.scrollY + Math.abs(scrollDeltaToBottom)
        } else if (top < 0) {
            toY = Math.max(0, scroll_view.scrollY - Math.abs(top))
        }

        if (toY >= 0) {
            // Keeps the position from before this scroll for onKeyBoardHidden; null means no
            // scroll was needed, so nothing is restored.
            scroll_view.tag = scroll_view.scrollY
            if (animated) {
                scroll_view.smoothScrollTo(0, toY)
            } else {
                scroll_view.scrollTo(0, toY)
            }
        } else {
            scroll_view.tag = null
        }
    }

    private fun initApplyToAllSetsButton() {
        // The button only closes the keyboard and clears focus from the cardio fields.
        apply_to_all_sets_button.onClick {
            hideKeyboard()
            clearInputFocus()
        }
    }

    /**
     * Returns only if the saved position is above the current one, i.e. the screen had scrolled
     * down for the keyboard.
     */
    override fun onKeyBoardHidden() {
        // Restore the scroll position from before the keyboard was shown.
        val previousScrollY = scroll_view.tag as? Int
        if (previousScrollY != null && previousScrollY < scroll_view.scrollY) {
            scroll_view.smoothScrollTo(0, previousScrollY)
        }
        // Focus moves to the root container, and the apply-to-all bar and note minimum height are
        // reset for the next keyboard showing.
        screen_container?.requestFocus()
        apply_to_all_sets_container.gone()
        note_container.minHeight = 0
    }

    override fun onKeyBoardVisible(keyboardHeight: Int) {
        // The apply-to-all bar is shown only while a set row is being edited; a SET value with
        // selectedSetIndex -1 does nothing.
        when (focusedInputField) {
            InputFieldType.NOTE -> {
                apply_to_all_sets_container.gone()
                scrollToPersonalNote(keyboardHeight)
            }
            InputFieldType.SET -> {
                if (selectedSetIndex >= 0) {
                    apply_to_all_sets_container.visible()
                    // Not animated here, so the row is in place as the keyboard appears.
                    scrollToSetRow(selectedSetIndex, keyboardHeight, animated = false)
                }
            }
            else -> {
            }
        }
    }

    private fun hideKeyboard() {
        // The container's window token is passed to the keyboard controller to close the keyboard;
        // when the container is null nothing happens.
        screen_container?.let {
            softKeyboardController.hide(it.windowToken)
        }
    }

    companion object {

        const val EXTRA_EDITABLE_DATA = "extra_editable_data"
        const val EXTRA_SELECTED_INPUT_FIELD = "extra_selected_input_field"
        const val EXTRA_SELECTED_SET_POSITION = "extra_selected_set_position"

        /**
         * Packs the three extras read lazily above; the input field and the data are read back
         * with getSerializableExtra, so both must be Serializable.
         */
        fun createIntent(context: Context, selectedInputField: InputFieldType, selectedSetPosition: Int, editableData: ActivityEditableData): Intent {
            val intent = Intent(context, ActivityEditorActivity::class.java)
            intent.putExtra(EXTRA_SELECTED_INPUT_FIELD, selectedInputField)
            intent.putExtra(EXTRA_SELECTED_SET_POSITION, selectedSetPosition)
            intent.putExtra(EXTRA_EDITABLE_DATA, editableData)
            return intent
        }

    }
}
