/*
 * Drives one player page. loadData asks ActivityDetailInteractor for the page's activity, pushes
 * each part of it to the View, and finally hands the whole result to the view. The loaded
 * ActivityEditableData is the shared state: the update methods redraw from it. Every tap handler,
 * including the cardio and strength collection callbacks, passes it to openActivityEditor together
 * with a field type and a position. view must be set before loadData. A load must succeed before
 * any update or tap handler runs, because activityEditableData is lateinit.
 */
package velrato.android.virtuagym.presentation.screen.activity.player.presenter

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import velrato.android.activity_core.domain.model.activity.Activity
import velrato.android.activity_core.domain.model.activitydefinition.ActivityDefinition
import velrato.android.activity_core.domain.model.activityeditabledata.ActivityEditableData
import velrato.android.activity_core.domain.model.activityeditabledata.ActivityFlowConfig
import velrato.android.activity_core.domain.model.activityinfo.ActivityInfo
import velrato.android.common.domain.UserDetails
import velrato.android.common.domain.model.difficulty.Difficulty
import velrato.android.common.presentation.widget.dialog.becomepro.BecomeProController
import velrato.android.ui.activity.presentation.screen.activity.detail.model.ActivityDetailInteractor
import velrato.android.ui.activity.presentation.screen.activity.detail.view.ActivityDetailEquipmentItem
import velrato.android.ui.activity.presentation.screen.activity.detail.view.CardioDataCollectionView
import velrato.android.ui.activity.presentation.screen.activity.detail.view.StrengthSetCollectionView
import velrato.android.ui.activity.presentation.screen.activity.editor.presenter.ActivityEditorPresenter.InputFieldType
import velrato.android.virtuagym.presentation.navigation.Navigator
import javax.inject.Inject

/**
 * One page of the activity player: an activity of the training with its exercise, its logged data
 * and notes; a tap on the data opens the editor on that field.
 */
class ActivityPlayerPagePresenter @Inject constructor(
    private val context: Context,
    private val activityDetailInteractor: ActivityDetailInteractor,
    private val userDetails: UserDetails,
    val proNavigator: Navigator
) : CardioDataCollectionView.Listener, StrengthSetCollectionView.Listener {

    /**
     * Implemented by the page; its first three properties tell loadData which activity to load and
     * with which flow config.
     */
    interface View {
        val activityLocalId: Long
        val activityDefinitionRemoteId: Long
        val flowConfig: ActivityFlowConfig
        /**
         * Receives the full load result, after every other part of the page has been drawn.
         */
        fun onSelectedActivityDataLoadedSuccess(result: ActivityDetailInteractor.Result)
        fun selectActivity(activityEditableData: ActivityEditableData)
        fun updateVideoOverlay()
        fun showDialog(dialogKey: Int)
        fun showProOnlyLabel()
        fun hideProOnlyLabel()
        fun fadeInProOverlay()
        fun fadeOutProOverlay()
        fun showActivityInfo(activityInfo: ActivityInfo)
        fun prepareActivityInfo(activityInfo: ActivityInfo)
        fun resetVideo()
        fun restartVideo()
        fun showExternalSource(activitySourceIconResId: Int, activitySourceNameResId: Int)
        fun showCardioDataCollection(activityEditableData: ActivityEditableData)
        fun showStrengthDataCollection(activityEditableData: ActivityEditableData)
        fun showHistory(userActivityData: ActivityEditableData, history: List<Activity>)
        fun hideHistory()
        fun showEquipment(equipmentItems: List<ActivityDetailEquipmentItem>)
        fun bindHeartRateButton()
        fun showMuscleGroups(activityDefinition: ActivityDefinition)
        fun showDifficulty(difficulty: Difficulty)
        fun bindWorkoutNoteClick()
        fun showWorkoutNote(note: String?)
        fun showWorkoutNoteContainer()
        fun hideWorkoutNoteContainer()
        fun hideWorkoutNoteEdit()
        fun bindPersonalNoteClick()
        fun showPersonalNote(note: String?)
        fun showPersonalNoteContainer()
        fun hidePersonalNoteContainer()
        fun hidePersonalNoteEdit()
        fun showAddNoteContainer()
        fun hideAddNoteContainer()
        /**
         * position is a set index; 0 is used for fields without sets, and -1 for the rest not tied
         * to a set.
         */
        fun openActivityEditor(selectedInputFieldType: InputFieldType, position: Int, userActivityData: ActivityEditableData)
        fun openHeartRateMeasurement(activityLocalId: Long)
    }

    lateinit var view: View
    /**
     * Set only by a successful loadData; reading it before that throws.
     */
    lateinit var activityEditableData: ActivityEditableData
    /**
     * Stays empty until a load succeeds, which keeps the history hidden.
     */
    private var history: List<Activity> = emptyList()

    /** Shows the page's activity without playing it; the host plays the page in front. */
    fun loadData() {
        // A null result returns early and leaves the page and all earlier state unchanged.
        val result = activityDetailInteractor.load(view.activityLocalId, view.activityDefinitionRemoteId, view.flowConfig) ?: return
        activityEditableData = result.activityEditableData
        history = result.history
        val definition = activityEditableData.activityDefinition

        view.prepareActivityInfo(result.activityInfo)
        // The label shows for any pro-only exercise, while the overlay shows only for users
        // without pro. A free user on a pro-only exercise sees both; a pro user sees only the
        // label.
        if (definition.isProOnly) view.showProOnlyLabel() else view.hideProOnlyLabel()
        if (definition.isProOnly && !userDetails.isPro()) view.fadeInProOverlay() else view.fadeOutProOverlay()
        view.showMuscleGroups(definition)
        view.showDifficulty(definition.difficulty)
        view.showEquipment(definition.equipment.map { ActivityDetailEquipmentItem(it) })
        // Measuring needs the device's heart rate sensor.
        val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager?
        if (sensorManager?.getDefaultSensor(Sensor.TYPE_HEART_RATE) != null) view.bindHeartRateButton()
        // These three redraw from the fields assigned just above, so they must run after those
        // assignments.
        updateDataCollectionView()
        updateNoteViews()
        updateHistoryView()
        view.onSelectedActivityDataLoadedSuccess(result)
    }

    fun updateDataCollectionView() {
        // Whether the exercise is cardio decides which collection view is shown, and so which
        // listener callbacks the page receives.
        if (activityEditableData.activityDefinition.isCardio) {
            view.showCardioDataCollection(activityEditableData)
        } else {
            view.showStrengthDataCollection(activityEditableData)
        }
    }

    /** A note shows when written; an empty one that may be written offers to add it. */
    fun updateNoteViews() {
        val flowConfig = activityEditableData.flowConfig
        val personalNote = activityEditableData.personalNote
        // null and "" are treated alike: either hides the personal note. The add-note row then
        // appears only where personal notes may be written.
        if (personalNote.isNullOrEmpty()) {
            view.hidePersonalNoteContainer()
            if (flowConfig.isPersonalNoteEnabled) view.showAddNoteContainer() else view.hideAddNoteContainer()
        } else {
            view.hideAddNoteContainer()
            view.showPersonalNoteContainer()
            view.showPersonalNote(personalNote)
            // A shown personal note opens on tap where writing is enabled; otherwise its text
            // stays visible but the edit control is hidden.
            if (flowConfig.isPersonalNoteEnabled) view.bindPersonalNoteClick() else view.hidePersonalNoteEdit()
        }
        val workoutNote = activityEditableData.workoutNote
        // The workout note hides only when it is empty and not writable. An empty but writable
        // note stays visible, so there is something to tap.
        if (workoutNote.isNullOrEmpty() && !flowConfig.isWorkoutNoteEnabled) {
            view.hideWorkoutNoteContainer()
        } else {
            view.showWorkoutNoteContainer()
            // In the empty but writable case this passes null or "" on to the view.
            view.showWorkoutNote(workoutNote)
            if (flowConfig.isWorkoutNoteEnabled) view.bindWorkoutNoteClick() else view.hideWorkoutNoteEdit()
        }
    }

    fun updateHistoryView() {
        if (history.isEmpty()) view.hideHistory() else view.showHistory(activityEditableData, history)
    }

    fun onProOverlayButtonClicked() {
        // Asks the become-pro screen for its activity-video message.
        proNavigator.openBecomeProScreen(BecomeProController.BecomeProMessageType.ACTIVITY_VIDEO.translation)
    }

    /** Where the screen takes the taps on the video, a tap plays it again from the start. */
    fun onVideoClicked() = view.restartVideo()

    /**
     * Adding and editing a personal note open the same editor field, both at position 0.
     */
    fun onAddNoteClicked() = openEditor(InputFieldType.PERSONAL_NOTE, 0)

    fun onPersonalNoteClicked() = openEditor(InputFieldType.PERSONAL_NOTE, 0)

    fun onWorkoutNoteClicked() = openEditor(InputFieldType.NOTE, 0)

    override fun onDurationClicked() = openEditor(InputFieldType.DURATION, 0)

    override fun onDistanceClicked() = openEditor(InputFieldType.DISTANCE, 0)

    override fun onSpeedClicked() = openEditor(InputFieldType.SPEED, 0)

    /**
     * -1 marks the rest as not belonging to any set, unlike onRestClicked(index).
     */
    override fun onRestClicked() = openEditor(InputFieldType.REST, -1)

    /**
     * index is the set's position in activityEditableData.sets.
     */
    override fun onSetClicked(index: Int) = openEditor(InputFieldType.SET, index)

    override fun onRestClicked(index: Int) = openEditor(InputFieldType.REST, index)

    /** A new set copies the last one and is opened for editing. */
    override fun onAddSetClicked() {
        // The copy of the last set is appended, so the new set starts with its values. With no
        // sets, nothing is added.
        activityEditableData.sets.lastOrNull()?.let { activityEditableData.sets.add(it.duplicate()) }
        // With three sets before, the copy sits at index 3 and that index is opened. With none,
        // the position passed is -1.
        openEditor(InputFieldType.SET, activityEditableData.sets.size - 1)
    }

    private fun openEditor(inputFieldType: InputFieldType, position: Int) {
        // The editor always gets the page's current data together with the field and the position.
        view.openActivityEditor(inputFieldType, position, activityEditableData)
    }
}
