/*
 * Drives the activity detail screen. onViewCreated loads the data from the view's ids and flow
 * config, keeps the definition and editable data, and fills the view; a null load closes the
 * screen instead. Changed data comes back through onActivityDataModified, which saves it only for
 * an activity that already has a local id and then redraws the values and notes. Adding runs
 * onNextClicked, then the date picker and onDateSelected when the flow has no day, then add, which
 * for a coach goes through the client picker and onNavigatedFromPro. Every other handler reads the
 * lateinit fields, so onViewCreated must have loaded successfully first.
 */
package velrato.android.ui.activity.presentation.screen.activity.detail.presenter

import velrato.android.activity_core.domain.model.activity.Activity
import velrato.android.activity_core.domain.model.activitydefinition.ActivityDefinition
import velrato.android.activity_core.domain.model.activityeditabledata.ActivityEditableData
import velrato.android.activity_core.domain.model.activityeditabledata.ActivityFlowConfig
import velrato.android.activity_core.domain.model.activityinfo.ActivityInfo
import velrato.android.common.data.analytics.AnalyticsScreen
import velrato.android.common.data.analytics.FirebaseAnalyticsInteractor
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.domain.UserDetails
import velrato.android.common.domain.model.difficulty.Difficulty
import velrato.android.common.domain.model.user.UserWeight
import velrato.android.ui.activity.presentation.screen.activity.detail.model.ActivityDetailInteractor
import velrato.android.ui.activity.presentation.screen.activity.detail.view.ActivityDetailEquipmentItem
import velrato.android.ui.activity.presentation.screen.activity.editor.presenter.ActivityEditorPresenter.InputFieldType
import velrato.android.virtuagym.presentation.navigation.Navigator
import javax.inject.Inject

/**
 * The activity detail: shows a logged activity (local id) or an exercise of the library (definition
 * id) with its data, opens the editor on a field and hands the data back when the user adds it.
 */
class ActivityDetailPresenter @Inject constructor(
    private val activityDetailInteractor: ActivityDetailInteractor,
    private val userDetails: UserDetails,
    private val analyticsInteractor: FirebaseAnalyticsInteractor,
    val proNavigator: Navigator
) {

    /**
     * getFlowConfig is read again in onNextClicked and written in onDateSelected, so it must
     * return the same object each time for a picked date to count.
     */
    interface View {
        fun getActivityLocalId(): Long
        fun getActivityDefinitionRemoteId(): Long
        fun getFlowConfig(): ActivityFlowConfig
        fun setToolbarTitle(title: String)
        fun showBackArrow()
        fun showCancelToolbar()
        fun refreshFab()
        fun showVideo(activityInfo: ActivityInfo)
        fun showMuscleGroups(activityDefinition: ActivityDefinition)
        fun showDifficulty(difficulty: Difficulty)
        fun showEquipment(equipmentItems: List<ActivityDetailEquipmentItem>)
        fun showHistory(activityEditableData: ActivityEditableData, allActivities: List<Activity>)
        fun hideHistory()
        fun showExternalSource(iconResId: Int, textResId: Int)
        fun showProOnlyLabel()
        fun hideProOnlyLabel()
        fun showInstructionsMenu()
        fun hideInstructionsMenu()
        fun showInstructionsProMessage()
        fun navigateToInstructions(activityDefinition: ActivityDefinition)
        fun showCardioDataCollection(activityEditableData: ActivityEditableData)
        fun showStrengthDataCollection(activityEditableData: ActivityEditableData)
        fun showAddNote()
        fun hideAddNote()
        fun showPersonalNoteContainer()
        fun hidePersonalNoteContainer()
        fun showPersonalNoteEdit()
        fun hidePersonalNoteEdit()
        fun setPersonalNoteText(text: String?)
        fun showWorkoutNote()
        fun hideWorkoutNote()
        fun showWorkoutNoteEdit()
        fun hideWorkoutNoteEdit()
        fun setWorkoutNoteText(text: String?)
        fun showMessageDialog(dialog: Int)
        fun showDatePicker()
        fun updateAddButtonText()
        fun startEditor(inputFieldType: InputFieldType, setPosition: Int, editableData: ActivityEditableData)
        fun navigateIfPro()
        fun returnEditableData(activityEditableData: ActivityEditableData)
        fun finishWithTransition()
    }

    /**
     * All three lateinit fields are assigned only in onViewCreated after a non-null load, so
     * reading them before then throws UninitializedPropertyAccessException.
     */
    private lateinit var view: View
    private lateinit var definition: ActivityDefinition
    /**
     * onActivityDataModified replaces this object, and onAddSetClicked changes its sets list in
     * place; outside code can read it but not assign it.
     */
    lateinit var activityEditableData: ActivityEditableData
        private set

    fun onViewCreated(view: View) {
        this.view = view
        // Both ids and the flow config go to the interactor, which decides what to load; null
        // means there is nothing to show.
        val result = activityDetailInteractor.load(view.getActivityLocalId(), view.getActivityDefinitionRemoteId(), view.getFlowConfig())
        if (result == null) {
            // The screen closes before any field is set, so no later handler may run on this
            // presenter.
            view.finishWithTransition()
            return
        }
        // The definition is taken from the editable data rather than from the activity info.
        val definition = result.activityEditableData.activityDefinition
        // A null activity means nothing has been logged yet, which picks the cancel toolbar and
        // the add button further down.
        val activity = result.activityInfo.activity
        this.definition = definition
        activityEditableData = result.activityEditableData

        view.setToolbarTitle(definition.name)
        view.showVideo(result.activityInfo)
        view.showMuscleGroups(definition)
        view.showDifficulty(definition.difficulty)
        view.showEquipment(definition.equipment.map { ActivityDetailEquipmentItem(it) })
        if (definition.isProOnly) view.showProOnlyLabel() else view.hideProOnlyLabel()
        if (definition.instructions.isEmpty()) view.hideInstructionsMenu() else view.showInstructionsMenu()

        // The history block gets the current editable data together with the past activities, and
        // it is hidden when there are none.
        if (result.history.isEmpty()) view.hideHistory() else view.showHistory(activityEditableData, result.history)

        // showData and showNotes are also run after each edit, so all later changes appear through
        // them.
        showData()
        showNotes()
        if (activity != null) {
            view.showBackArrow()
        } else {
            view.showCancelToolbar()
            // The add button text is set here and set again in onDateSelected, after the day is
            // known.
            view.updateAddButtonText()
        }
    }

    fun onViewResumed() {
        // This runs on every resume, so coming back from the editor or the instructions tracks the
        // screen again.
        analyticsInteractor.trackScreen(AnalyticsScreen.ACTIVITY_DETAIL)
    }

    /** The editor's result; a logged activity keeps it in the database. */
    fun onActivityDataModified(activityEditableData: ActivityEditableData) {
        // The presenter keeps the editor's object from now on; later adds and returns hand back
        // this one.
        this.activityEditableData = activityEditableData
        // A local id above 0 marks a stored activity, which is updated at once; with 0 or less the
        // data stays in memory until returnEditableData passes it on.
        if (activityEditableData.activity.localId > 0) activityDetailInteractor.updateActivity(activityEditableData)
        showData()
        showNotes()
    }

    /** Adds the activity on the flow's day; without a day the user picks one first. */
    fun onNextClicked() {
        // With no day the picker opens first, and adding continues in onDateSelected.
        if (view.getFlowConfig().timestamp == null) view.showDatePicker() else add()
    }

    fun onDateSelected(timestamp: Timestamp) {
        // The day is written into the view's flow config, so a later onNextClicked adds without
        // asking again.
        view.getFlowConfig().timestamp = timestamp
        view.updateAddButtonText()
        add()
    }

    /** A coach picks the clients first; everyone else adds for themselves. */
    private fun add() {
        // A coach does not get the data back here; it is returned only after onNavigatedFromPro
        // receives the chosen users.
        if (userDetails.isCoach()) view.navigateIfPro() else view.returnEditableData(activityEditableData)
    }

    fun onNavigatedFromPro(users: List<UserWeight>) {
        // If the pick comes back with no users, nothing is returned and the screen stays open.
        if (users.isNotEmpty()) view.returnEditableData(activityEditableData)
    }

    fun onInstructionsClicked() {
        // The menu is shown only for definitions with instructions, and opening them needs pro.
        if (userDetails.isPro()) view.navigateToInstructions(definition) else view.showInstructionsProMessage()
    }

    /**
     * Note fields pass 0 as the set position.
     */
    fun onAddNoteClicked() = openEditor(InputFieldType.PERSONAL_NOTE, 0)

    fun onPersonalNoteClicked() = openEditor(InputFieldType.PERSONAL_NOTE, 0)

    fun onWorkoutNoteClicked() = openEditor(InputFieldType.NOTE, 0)

    fun onFieldClicked(inputFieldType: InputFieldType, setPosition: Int) = openEditor(inputFieldType, setPosition)

    /** A new set copies the last one and is opened for editing. */
    fun onAddSetClicked() {
        // For example, with 3 sets a copy of the set at index 2 is appended and the editor opens
        // at index 3; with no sets nothing is copied and the position passed is -1.
        activityEditableData.sets.lastOrNull()?.let { activityEditableData.sets.add(it.duplicate()) }
        openEditor(InputFieldType.SET, activityEditableData.sets.size - 1)
    }

    fun onBackPressed() {
        // Back closes the screen without returnEditableData, so nothing is handed back.
        view.finishWithTransition()
    }

    private fun openEditor(inputFieldType: InputFieldType, setPosition: Int) {
        // The editor is given the same object the presenter holds.
        view.startEditor(inputFieldType, setPosition, activityEditableData)
    }

    private fun showData() {
        // The definition's cardio flag, not the sets, picks which data collection is shown.
        if (definition.isCardio) {
            view.showCardioDataCollection(activityEditableData)
        } else {
            view.showStrengthDataCollection(activityEditableData)
        }
    }

    private fun showNotes() {
        // The note rules use the flow config stored in the editable data, not the view's, which
        // only the add flow reads.
        val flowConfig = activityEditableData.flowConfig
        val personalNote = activityEditableData.personalNote
        // With no personal note, the container is hidden and only an enabled flow offers Add note.
        // With a note, its text is shown, and the edit control appears only if the flow allows
        // editing.
        if (personalNote.isNullOrEmpty()) {
            view.hidePersonalNoteContainer()
            if (flowConfig.isPersonalNoteEnabled) view.showAddNote() else view.hideAddNote()
        } else {
            view.hideAddNote()
            view.showPersonalNoteContainer()
            view.setPersonalNoteText(personalNote)
            if (flowConfig.isPersonalNoteEnabled) view.showPersonalNoteEdit() else view.hidePersonalNoteEdit()
        }
        val workoutNote = activityEditableData.workoutNote
        // The workout note is hidden only when it is empty and editing is off; an empty note in a
        // flow that allows editing is still shown, with its edit control.
        if (workoutNote.isNullOrEmpty() && !flowConfig.isWorkoutNoteEnabled) {
            view.hideWorkoutNote()
        } else {
            view.showWorkoutNote()
            view.setWorkoutNoteText(workoutNote)
            if (flowConfig.isWorkoutNoteEnabled) view.showWorkoutNoteEdit() else view.hideWorkoutNoteEdit()
        }
        // The FAB is refreshed last, after all note views have their visibility.
        view.refreshFab()
    }
}
