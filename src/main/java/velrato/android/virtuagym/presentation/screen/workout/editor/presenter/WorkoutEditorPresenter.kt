/*
 * Drives the workout editor screen. onWorkoutRetrieved loads the definition and its day activities
 * into WorkoutEditorDayItemsInteractor on the main thread, and showDay then redraws the day tabs
 * and the chosen day's rows. Changes to days and activities go through the interactor's map and
 * are written to PlanDefinitionRepository at once, usually by re-saving each activity of the
 * affected days with fresh order numbers. Name, description and picker fields are only written in
 * saveWorkout. A Selector tracks chosen rows and toggles the view's modify mode. Image and
 * activity-browser results arrive through onActivityResult.
 */
package velrato.android.virtuagym.presentation.screen.workout.editor.presenter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import rx.functions.Action1
import rx.subscriptions.CompositeSubscription
import velrato.android.activity_core.domain.model.activityeditabledata.ActivityFlowConfig
import velrato.android.activity_core.domain.model.plandefinition.PlanDayActivity
import velrato.android.activity_core.domain.model.plandefinition.PlanDefinition
import velrato.android.common.data.analytics.FirebaseAnalyticsInteractor
import velrato.android.common.domain.model.goal.Goal
import velrato.android.common.presentation.adapter.ListItem
import velrato.android.common.presentation.selection.Selectable
import velrato.android.common.presentation.selection.Selector
import velrato.android.ui.activity.presentation.screen.activity.browser.view.ActivityBrowserResult
import velrato.android.virtuagym.domain.db.workoutplan.PlanDefinitionRepository
import velrato.android.virtuagym.presentation.navigation.Navigator
import velrato.android.virtuagym.presentation.screen.activity.browser.view.ActivityBrowserActivity
import velrato.android.virtuagym.presentation.screen.activity.detail.view.ActivityDetailActivity
import velrato.android.virtuagym.presentation.screen.workout.editor.WorkoutEditorBus
import velrato.android.virtuagym.presentation.screen.workout.editor.model.LinkedActivitiesWorkoutEditorListItem
import velrato.android.virtuagym.presentation.screen.workout.editor.model.WorkoutEditorActivityDataMapper
import velrato.android.virtuagym.presentation.screen.workout.editor.model.WorkoutEditorActivityItem
import velrato.android.virtuagym.presentation.screen.workout.editor.model.WorkoutEditorAddDayItem
import velrato.android.virtuagym.presentation.screen.workout.editor.model.WorkoutEditorConstructionParameters
import velrato.android.virtuagym.presentation.screen.workout.editor.model.WorkoutEditorDayItem
import velrato.android.virtuagym.presentation.screen.workout.editor.model.WorkoutEditorDayItemsInteractor
import velrato.android.virtuagym.presentation.screen.workout.editor.model.WorkoutEditorImageItem
import velrato.android.virtuagym.presentation.screen.workout.editor.model.WorkoutEditorRetrieveInteractor
import velrato.android.virtuagym.presentation.screen.workout.editor.view.WorkoutEditorDayMenuOption
import velrato.android.virtuagym.presentation.screen.workout.editor.view.WorkoutEditorView
import velrato.android.virtuagym.pro.base54.R
import javax.inject.Inject

/**
 * Edits a workout: its fields, its days and each day's activities (added from the exercise library, selected
 * to copy, move, delete, link or unlink, reordered), and its image. Changes to activities are saved at once,
 * the fields when the editor closes.
 */
class WorkoutEditorPresenter @Inject constructor(
    private val context: Context,
    private val navigator: Navigator,
    val planDefinitionRepository: PlanDefinitionRepository,
    val retrieveInteractor: WorkoutEditorRetrieveInteractor,
    val activityDataMapper: WorkoutEditorActivityDataMapper,
    val dayItemsInteractor: WorkoutEditorDayItemsInteractor,
    val workoutEditorBus: WorkoutEditorBus,
    val analyticsInteractor: FirebaseAnalyticsInteractor
) {

    /**
     * Must be set before onWorkoutRetrieved's posted block runs, since that block fills the view.
     */
    lateinit var view: WorkoutEditorView
    lateinit var constructionParameters: WorkoutEditorConstructionParameters
    var selector = Selector()
        set(value) {
            // Assigning a selector hooks its change callback to onSelectionChanged, which updates
            // modify mode.
            field = value
            value.onSelectionChanged = { onSelectionChanged() }
        }
    val subscriptions = CompositeSubscription()
    /**
     * Only prints the stack trace.
     */
    val errorHandler = Action1<Throwable> { it.printStackTrace() }
    /**
     * Set only by deleteWorkout.
     */
    var isDeleted = false
        private set

    /**
     * Set in onWorkoutRetrieved's main-thread block. Methods that read it before then will throw.
     */
    private lateinit var definition: PlanDefinition
    private val goals by lazy { Goal.all(context.resources) }
    /** Whether a copy or move picks the selected activities (else the whole day). */
    private var handleSelection = false

    fun showOpeningMessage() {
        // A resource id of 0 means there is no message.
        if (view.openingMessageResId != 0) view.showSnackbar(view.openingMessageResId)
    }

    /** Runs on the loading thread; the screen is filled on the main thread. */
    fun onWorkoutRetrieved(planDefinition: PlanDefinition, activities: List<PlanDayActivity>) {
        // Posted to the main looper because this method runs on the loading thread and the view
        // must be touched on the main thread.
        Handler(Looper.getMainLooper()).post {
            definition = planDefinition
            dayItemsInteractor.load(planDefinition.dayCount, activities)
            view.setName(planDefinition.name)
            view.setDescription(planDefinition.description)
            view.setTitle(context.getString(if (view.isNewWorkout) R.string.button_create_workout else R.string.workout))
            view.setGoalOptions(goals)
            // A goal id that is not in the list gives -1, which becomes 0, the first goal.
            view.setGoalPosition(goals.indexOfFirst { it.id == planDefinition.goal }.coerceAtLeast(0))
            view.setLevelPosition(planDefinition.level)
            // daysPerWeek counts from 1 and the picker position from 0. For example, 3 days maps
            // to position 2, and saveWorkout adds the 1 back.
            view.setDayPosition(planDefinition.daysPerWeek - 1)
            view.setPrivacyPosition(planDefinition.privacy)
            showImages()
            view.hideLoader()
            showDay(0)
        }
    }

    fun onDayItemClicked(dayItem: WorkoutEditorDayItem) = showDay(dayItem.position)

    fun onAddDayClicked() = addNewDay()

    private fun showDay(position: Int) {
        // Selected rows belong to the previous day's list, so the selection is cleared first.
        selector.clearSelection()
        dayItemsInteractor.dayPosition = position
        val count = dayItemsInteractor.dayCount
        // Tabs are titled from 1 while positions count from 0. The add-day tab always comes last.
        view.setDays((0 until count).map { WorkoutEditorDayItem(it, context.getString(R.string.workoutdetails_day, it + 1), it == position) } +
            WorkoutEditorAddDayItem())
        view.setDaysLabel(context.resources.getQuantityString(R.plurals.day_plural, count, count))
        // buildItems also refills activityItems, which selectAll and updateOrderOfDayActivities
        // read.
        val items = dayItemsInteractor.buildItems()
        view.setActivities(items)
        view.notifyActivitiesChanged()
        if (items.isEmpty()) {
            view.hideActivityList()
            view.showNoContent()
        } else {
            view.hideNoContent()
            view.showActivityList()
        }
    }

    fun showDayMenu() {
        val hasActivities = dayItemsInteractor.dayActivities.isNotEmpty()
        // ADD is always offered. COPY and MOVE need activities on the shown day, and DELETE needs
        // more than one day, so the menu cannot remove the last remaining day.
        view.showDayMenu(WorkoutEditorDayMenuOption.values().filter {
            when (it) {
                WorkoutEditorDayMenuOption.ADD -> true
                WorkoutEditorDayMenuOption.COPY, WorkoutEditorDayMenuOption.MOVE -> hasActivities
                WorkoutEditorDayMenuOption.DELETE -> dayItemsInteractor.dayCount > 1
            }
        })
    }

    fun addNewDay() {
        // The new day is appended, the day count is persisted, and then the new last day is shown.
        dayItemsInteractor.addDay()
        saveDayCount()
        showDay(dayItemsInteractor.dayCount - 1)
        view.scrollToLastDay()
    }

    fun deleteCurrentDay() {
        val day = dayItemsInteractor.dayPosition
        // The shown day's activities are deleted from storage first. removeDay then shifts the
        // later days up, and each shifted activity is re-saved with its new day number.
        planDefinitionRepository.deleteDayActivities(dayItemsInteractor.dayActivities.map { it.localId })
        dayItemsInteractor.removeDay(day).forEach { planDefinitionRepository.saveDayActivity(it) }
        saveDayCount()
        // Shows the preceding day. Deleting day 0 shows the new day 0, which was day 1.
        showDay(maxOf(0, day - 1))
    }

    fun showCopyActivities() {
        handleSelection = selector.hasSelectedItems()
        view.showCopyActivitiesOptionsDialog(dayItemsInteractor.dayCount)
    }

    fun showMoveActivities() {
        handleSelection = selector.hasSelectedItems()
        view.showMoveActivitiesOptionsDialog(dayItemsInteractor.dayCount)
    }

    /** Appends copies of the picked activities (links kept within the copy) to [day]. */
    fun onCopyActivitiesToDayOptionsDaySelected(day: Int) {
        val target = dayItemsInteractor.daysWithActivitiesMap[day].orEmpty()
        // Copies get localId 0 so they save as new rows. Their link group is negated so the
        // relinking step below can pick them out by sign.
        val copies = pickedActivities().map { it.copy(localId = 0, linkGroup = it.linkGroup?.let { group -> -group }) }
        // The whole target day is renumbered with the copies appended, and every activity is
        // saved. For example, a day with 2 activities plus 3 copies gets orders 0 to 4. Each
        // save's returned id becomes the activity's localId.
        val saved = (target + copies).mapIndexed { index, activity -> activity.copy(day = day, order = index) }
            .map { it.copy(localId = planDefinitionRepository.saveDayActivity(it)) }
        // A copied link gets its own group: the id of its first copy.
        val relinked = saved.map { a -> a.linkGroup?.takeIf { it < 0 }?.let { g -> a.copy(linkGroup = saved.first { it.linkGroup == g }.localId) } ?: a }
        // A second save stores the new group ids. Only linked activities need it.
        relinked.filter { it.linkGroup != null }.forEach { planDefinitionRepository.saveDayActivity(it) }
        dayItemsInteractor.setDay(day, relinked)
        // The screen stays on the current day, which also refreshes it when that day was the
        // target.
        showDay(dayItemsInteractor.dayPosition)
        view.showSnackbar(R.string.workout_editor_activities_copied)
    }

    fun onMoveActivitiesToDayOptionsDaySelected(day: Int) {
        val picked = pickedActivities()
        val current = dayItemsInteractor.dayPosition
        // Picked activities are matched by localId and removed from the current day, which is then
        // renumbered.
        dayItemsInteractor.setDay(current, dayItemsInteractor.dayActivities.filter { a -> picked.none { it.localId == a.localId } })
        // They are appended to the target day with new day and order numbers. Link groups are
        // carried over unchanged.
        dayItemsInteractor.setDay(day, dayItemsInteractor.daysWithActivitiesMap[day].orEmpty() + picked)
        (dayItemsInteractor.daysWithActivitiesMap[current]!! + dayItemsInteractor.daysWithActivitiesMap[day]!!)
            .forEach { planDefinitionRepository.saveDayActivity(it) }
        showDay(current)
        view.showSnackbar(R.string.workout_editor_activities_moved)
    }

    /**
     * The selected rows' activities, or the whole shown day when nothing was selected as the
     * dialog opened.
     */
    private fun pickedActivities(): List<PlanDayActivity> =
        if (handleSelection) dayItemsInteractor.activitiesOf(selector.selectedItems) else dayItemsInteractor.dayActivities

    fun selectItem(item: Selectable) = selector.select(item)

    fun deselectItem(item: Selectable) = selector.deselect(item)

    fun selectAll() {
        // Every row is a selectable activity or linked-activities item, so the cast holds for the
        // rows buildItems produces.
        dayItemsInteractor.activityItems.forEach { selector.select(it as Selectable) }
        view.notifyActivitiesChanged()
    }

    fun deleteSelected() {
        // Selected activities are deleted from storage. The rest of the day is then renumbered and
        // re-saved.
        val selected = dayItemsInteractor.activitiesOf(selector.selectedItems)
        planDefinitionRepository.deleteDayActivities(selected.map { it.localId })
        dayItemsInteractor.setDay(dayItemsInteractor.dayPosition, dayItemsInteractor.dayActivities.filter { it !in selected })
        dayItemsInteractor.dayActivities.forEach { planDefinitionRepository.saveDayActivity(it) }
        showDay(dayItemsInteractor.dayPosition)
    }

    /** Links the selected activities into one group, placed where the first of them is. */
    fun linkSelected() {
        val selected = dayItemsInteractor.activitiesOf(selector.selectedItems)
        // The group id is the localId of the first activity in selectedItems.
        val group = selected.first().localId
        val others = dayItemsInteractor.dayActivities.filter { it !in selected }
        // The position among the unselected activities where the first selected one sat. Example:
        // day A, B, C, D with B then D selected gives others A, C and position 1, so the result is
        // A, B, D, C, with B and D linked.
        val at = dayItemsInteractor.dayActivities.indexOf(selected.first())
            .let { index -> dayItemsInteractor.dayActivities.take(index).count { it !in selected } }
        saveDay(others.take(at) + selected.map { it.copy(linkGroup = group) } + others.drop(at))
    }

    fun unlinkSelected() {
        // Only activities inside selected linked rows are unlinked. Selected single rows are
        // ignored.
        val selected = dayItemsInteractor.activitiesOf(selector.selectedItems.filterIsInstance<LinkedActivitiesWorkoutEditorListItem>())
        saveDay(dayItemsInteractor.dayActivities.map { if (it in selected) it.copy(linkGroup = null) else it })
    }

    /**
     * setDay renumbers orders, each activity of the day is saved, and then the day is redrawn.
     */
    private fun saveDay(activities: List<PlanDayActivity>) {
        dayItemsInteractor.setDay(dayItemsInteractor.dayPosition, activities)
        dayItemsInteractor.dayActivities.forEach { planDefinitionRepository.saveDayActivity(it) }
        showDay(dayItemsInteractor.dayPosition)
    }

    private fun onSelectionChanged() {
        if (!selector.hasSelectedItems()) {
            view.hideModifyMode()
        } else {
            val selected = selector.selectedItems
            // Link is offered when the selection covers more than one activity. One linked row of
            // two activities already counts as two. Unlink is offered when any linked row is
            // selected.
            view.showModifyMode(
                linkVisible = dayItemsInteractor.activitiesOf(selected).size > 1,
                unlinkVisible = selected.any { it is LinkedActivitiesWorkoutEditorListItem }
            )
        }
        view.notifyActivitiesChanged()
    }

    fun openActivity(item: WorkoutEditorActivityItem) {
        val activity = navigator.activity
        activity.startActivity(ActivityDetailActivity.createIntent(activity, -1, item.activity.definitionId, ActivityFlowConfig()))
    }

    fun onAddActivityClicked() {
        navigator.startActivityFlow(ActivityFlowConfig(fabEnabled = true), null)
    }

    fun onImageItemClicked(@Suppress("UNUSED_PARAMETER") imageItem: WorkoutEditorImageItem) = view.showImagePickOptions()

    /** 0: take a photo, 1: choose from the gallery; the image comes back as request [REQUEST_IMAGE]. */
    fun onImagePickOptionSelected(position: Int) {
        // Position 0 opens the camera capture intent. Any other position opens a picker for image
        // content.
        val intent = if (position == 0) Intent(MediaStore.ACTION_IMAGE_CAPTURE) else Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        navigator.activity.startActivityForResult(intent, REQUEST_IMAGE)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled results, and results without data, are ignored for both request codes.
        if (resultCode != Activity.RESULT_OK || data == null) return
        if (requestCode == REQUEST_IMAGE) {
            // A result with no data string returns without changes. Otherwise the thumbnail is
            // stored as that string and persisted at once.
            definition = definition.copy(thumbnail = data.dataString ?: return)
            planDefinitionRepository.update(definition)
            showImages()
        } else if (requestCode == 31) {
            val result = data.getSerializableExtra(ActivityBrowserActivity.EXTRA_ACTIVITY_BROWSER_RESULT) as? ActivityBrowserResult ?: return
            // Several picked activities come from selection. Otherwise the single edited
            // activity's definition id is used, or nothing.
            val ids = result.selection?.selectedActivityIds ?: listOfNotNull(result.editableData?.activityDefinition?.id)
            val day = dayItemsInteractor.dayPosition
            // New activities are appended after the shown day's existing ones (order = current
            // size + index), with no link group.
            ids.forEachIndexed { index, id ->
                planDefinitionRepository.saveDayActivity(
                    PlanDayActivity(0, definition.localId, day, id, dayItemsInteractor.dayActivities.size + index, null, ""))
            }
            // The reload from storage picks up the ids of the new rows. load keeps at least the
            // current number of days.
            dayItemsInteractor.load(dayItemsInteractor.dayCount, planDefinitionRepository.findDayActivities(definition.localId))
            showDay(day)
        }
    }

    private fun showImages() {
        // The thumbnail tile, when there is one, comes first. The picker tile, with a null url, is
        // always last.
        view.setWorkoutImages(listOfNotNull(definition.thumbnail?.let { WorkoutEditorImageItem(it) }) + WorkoutEditorImageItem(null))
    }

    private fun saveDayCount() {
        // Unlike the other fields, the day count is persisted as soon as days are added or
        // removed.
        definition = definition.copy(dayCount = dayItemsInteractor.dayCount)
        planDefinitionRepository.update(definition)
    }

    fun saveWorkout() {
        view.showLoadingDialog()
        // Text fields are trimmed. An out-of-range goal position stores goal 0.
        definition = definition.copy(
            name = view.getName().trim(),
            description = view.getDescription().trim(),
            goal = goals.getOrNull(view.getGoalPosition())?.id ?: 0,
            level = view.getLevelPosition(),
            daysPerWeek = view.getDayPosition() + 1,
            privacy = view.getPrivacyPosition(),
            dayCount = dayItemsInteractor.dayCount
        )
        planDefinitionRepository.update(definition)
        view.hideLoadingDialog()
        view.finishWithResult()
    }

    fun deleteWorkout() {
        // Deletes by the id from the construction parameters, not by the loaded definition.
        planDefinitionRepository.delete(constructionParameters.planDefinitionLocalId)
        isDeleted = true
        view.onWorkoutDeleted()
    }

    /**
     * Ends the screen through the same view callback as deleteWorkout, but deletes nothing and
     * leaves isDeleted false.
     */
    fun finish() = view.onWorkoutDeleted()

    private companion object {
        const val REQUEST_IMAGE = 41
    }
}
