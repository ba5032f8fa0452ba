/*
 * Hosts the workout editor screen: it renders days, activities, images and the name, goal, level,
 * day-count and privacy fields, and forwards every click, checkbox, drag and menu choice to the
 * injected WorkoutEditorPresenter. onCreate wires the views, hands itself to the presenter as its
 * view, and starts one zipped load of the plan definition and its workout data that ends in
 * presenter.onWorkoutRetrieved. Each onResume subscribes to day clicks on the WorkoutEditorBus and
 * onPause clears those subscriptions and the selection. Calling finish only asks the presenter to
 * save or delete; the screen closes when finishWithResult or onWorkoutDeleted calls super.finish.
 */
package velrato.android.virtuagym.presentation.screen.workout.editor.view

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar

import velrato.android.activity_core.domain.model.plandefinition.Privacy
import velrato.android.common.data.analytics.AnalyticsScreen
import velrato.android.common.domain.branding.AccentColor
import velrato.android.common.domain.model.difficulty.Difficulty
import velrato.android.common.domain.model.goal.Goal
import velrato.android.common.extensions.addStatusBarPadding
import velrato.android.common.extensions.applySchedulers
import velrato.android.common.extensions.addElevationWhenScrolledDown
import velrato.android.common.extensions.disableNestedScrolling
import velrato.android.common.extensions.mergeAll
import velrato.android.common.extensions.subscribeQuietly
import velrato.android.common.extensions.visible
import velrato.android.common.presentation.adapter.ListItem
import velrato.android.common.presentation.base.BaseActivity
import velrato.android.common.presentation.selection.Selector
import velrato.android.common.presentation.widget.dialog.DialogFactory
import velrato.android.common.presentation.widget.dialog.base.OkCancelDialog
import velrato.android.common.presentation.widget.dialog.loading.LoadingDialog
import velrato.android.common.presentation.widget.recyclerview.moveable.MovableItemTouchHelperCallback
import velrato.android.common.presentation.widget.recyclerview.moveable.OnStartDragAndDropListener
import velrato.android.ui.activity.presentation.widget.activity.listitem.ActivityListItem
import velrato.android.ui.activity.presentation.widget.activity.listitem.ActivityListItemViewHolderBuilder
import velrato.android.ui.activity.presentation.widget.activity.listitem.linked.CanSelectLinkedActivitiesItemViewHolder
import velrato.android.ui.activity.presentation.widget.activity.listitem.linked.LinkedActivitiesItemViewHolder
import velrato.android.ui.activity.presentation.widget.activity.listitem.linked.LinkedActivitiesListItem
import velrato.android.virtuagym.data.injection.Injector
import velrato.android.virtuagym.presentation.screen.workout.editor.WorkoutEditorBus
import velrato.android.virtuagym.presentation.screen.workout.editor.model.LinkedActivitiesWorkoutEditorListItem
import velrato.android.virtuagym.presentation.screen.workout.editor.model.WorkoutEditorActivityItem
import velrato.android.virtuagym.presentation.screen.workout.editor.model.WorkoutEditorConstructionParameters
import velrato.android.virtuagym.presentation.screen.workout.editor.model.WorkoutEditorImageItem
import velrato.android.virtuagym.presentation.screen.workout.editor.presenter.WorkoutEditorPresenter
import velrato.android.virtuagym.presentation.screen.workout.editor.view.modifymode.WorkoutEditorModifyMode
import velrato.android.virtuagym.pro.base54.R

import java.util.Collections

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_workout_editor.*

import rx.Single
import rx.Subscription

/**
 * Implements the view contract plus the listener interfaces of the activity list item view
 * holders, the drag helper and the modify mode bar, so all list and toolbar callbacks land here
 * and are routed to the presenter.
 */
class WorkoutEditorActivity :
    BaseActivity(),
    WorkoutEditorView,
    ActivityListItemViewHolderBuilder.OnItemClickedListener,
    OnStartDragAndDropListener,
    ActivityListItemViewHolderBuilder.OnCheckBoxChangedListener,
    MovableItemTouchHelperCallback.Listener,
    LinkedActivitiesItemViewHolder.OnItemClickedListener,
    CanSelectLinkedActivitiesItemViewHolder.OnCheckBoxChangedListener,
    WorkoutEditorModifyMode.Listener {

    @Inject
    lateinit var dialogFactory: DialogFactory

    /**
     * Assigned in onCreate; using them before that throws because they are lateinit.
     */
    lateinit var dayAdapter: WorkoutEditorDayItemAdapter
    lateinit var activityAdapter: WorkoutEditorActivityAdapter
    lateinit var imageAdapater: WorkoutEditorImagesAdapter
    /**
     * Only assigned when showLoadingDialog runs, which is why hideLoadingDialog checks
     * isInitialized first.
     */
    lateinit var loadingDialog: LoadingDialog
    /**
     * Holds the initial load so onDestroy can unsubscribe it; it is separate from
     * presenter.subscriptions.
     */
    private var workoutLoad: Subscription? = null
    /**
     * Created on first use; registering this activity as listener makes the bar's actions come
     * back through selectAll, deleteSelected and the other overrides near the end of the class.
     */
    internal val modifyMode by lazy { WorkoutEditorModifyMode(this).also { it.listener = this } }

    @Inject
    lateinit var accentColor: AccentColor

    @Inject
    lateinit var presenter: WorkoutEditorPresenter

    /**
     * Falls back to 0 when the launching intent carries no opening message, as with intents from
     * createIntent.
     */
    override val openingMessageResId: Int by lazy { intent.getIntExtra(EXTRA_OPENING_MESSAGE, 0) }

    override val isNewWorkout: Boolean by lazy { intent.getBooleanExtra(EXTRA_IS_NEW_WORKOUT, false) }

    /**
     * The extra must be present: a missing extra yields null, which fails the cast to the non-null
     * type.
     */
    override fun getConstructionParameters(): WorkoutEditorConstructionParameters {
        return intent.getSerializableExtra(
            WorkoutEditorActivity.EXTRA_CONSTRUCTION_PARAMETERS
        ) as WorkoutEditorConstructionParameters
    }

    /**
     * A null text becomes an empty string, so callers always get a String.
     */
    override fun getDescription() = workout_editor_description.text?.toString() ?: ""
    override fun getName() = workout_editor_name.text?.toString() ?: ""

    override fun setName(name: String) {
        workout_editor_name.setText(name)
    }

    override fun scrollToLastDay() {
        scrollToDay(dayAdapter.itemCount - 1)
    }

    override fun scrollToDay(position: Int) {
        workout_editor_list_days.smoothScrollToPosition(position)
    }

    override fun notifyActivityMoved(fromPosition: Int, toPosition: Int) {
        activityAdapter.notifyItemMoved(fromPosition, toPosition)
    }

    override fun setDescription(description: String) {
        workout_editor_description.setText(description)
    }

    override fun setDaysLabel(label: String) {
        workouts_days_label.text = label
    }

    override fun getGoalPosition(): Int {
        return goal_spinner.selectedItemPosition
    }

    override fun setGoalPosition(position: Int) {
        goal_spinner.setSelection(position)
    }

    override fun setLevelPosition(level: Int) {
        level_spinner.setSelection(level)
    }

    /**
     * Positions index the list built in onCreate, so position 0 means one day and position 6 means
     * seven days.
     */
    override fun setDayPosition(day: Int) {
        day_spinner.setSelection(day)
    }

    override fun getDayPosition() = day_spinner.selectedItemPosition

    /**
     * The spinner shows the goals' names in the given order, so getGoalPosition returns an index
     * into that same list.
     */
    override fun setGoalOptions(goals: List<Goal>) {
        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, goals.map { it.name })
        goal_spinner.adapter = adapter
    }

    override fun getLevelPosition(): Int = level_spinner.selectedItemPosition

    override fun getPrivacyPosition(): Int = privacy_spinner.selectedItemPosition

    override fun setPrivacyPosition(position: Int) {
        privacy_spinner.setSelection(position)
    }

    /**
     * The list dialog reports the index of the tapped label; labels are built in menuOptions
     * order, so menuOptions[it] maps the tap back to its option.
     */
    override fun showDayMenu(menuOptions: List<WorkoutEditorDayMenuOption>) {
        val options = menuOptions.map { option -> getString(option.nameResId) }

        dialogFactory.createListDialog(options, {
            when (menuOptions[it]) {
                WorkoutEditorDayMenuOption.ADD -> presenter.addNewDay()
                WorkoutEditorDayMenuOption.COPY -> presenter.showCopyActivities()
                WorkoutEditorDayMenuOption.MOVE -> presenter.showMoveActivities()
                WorkoutEditorDayMenuOption.DELETE -> presenter.deleteCurrentDay()
            }
        }, null).show()
    }

    /**
     * The raw index into the image_pick_options string array is passed on, so the array order must
     * match what the presenter expects.
     */
    override fun showImagePickOptions() {
        val options = ArrayList(listOf(*resources.getStringArray(R.array.image_pick_options)))
        dialogFactory.createListDialog(options, { presenter.onImagePickOptionSelected(it) }, null).show()
    }

    /**
     * Cancel only closes the prompt; OK deletes the workout through the presenter and then
     * dismisses it.
     */
    override fun showDeleteWorkoutDialog() {
        val dialog = dialogFactory.createPromptDialog(
            getString(R.string.dialog_workout_confirm_delete_title),
            R.string.dialog_workout_confirm_delete_message,
            R.string.yes
        )
        dialog.listener = object : OkCancelDialog.Listener {
            override fun onCancelClicked(dialog: Dialog?) {
                dialog?.cancel()
            }

            override fun onOkClicked(dialog: Dialog?) {
                presenter.deleteWorkout()
                dialog?.dismiss()
            }
        }
        dialog.show()
    }

    override fun setTitle(title: String) {
        supportActionBar?.title = title
    }

    /**
     * Labels are one-based while the callback gets a zero-based index: with amountOfDays 3 the
     * dialog lists days 1 to 3 and tapping the last calls onDaySelected(2).
     */
    fun showDayOptionsDialog(amountOfDays: Int, onDaySelected: (Int) -> Unit) {
        val options = ArrayList<String>()
        for (i in 0 until amountOfDays) {
            options.add(getString(R.string.workoutdetails_day, i + 1))
        }
        dialogFactory.createListDialog(options, { onDaySelected(it) }, null).show()
    }

    override fun showCopyActivitiesOptionsDialog(amountOfDays: Int) {
        showDayOptionsDialog(amountOfDays, { position ->
            presenter.onCopyActivitiesToDayOptionsDaySelected(position)
        })
    }

    /**
     * The chosen position is compared with the interactor's current dayPosition.
     */
    override fun showMoveActivitiesOptionsDialog(amountOfDays: Int) {
        showDayOptionsDialog(amountOfDays, { position ->
            // Moving to the day that is already shown only ends the selection
            if (position != presenter.dayItemsInteractor.dayPosition) {
                presenter.onMoveActivitiesToDayOptionsDaySelected(position)
            } else {
                presenter.selector.clearSelection()
            }
        })
    }

    override fun showSnackbar(id: Int) {
        Snackbar.make(screen_container, id, Snackbar.LENGTH_LONG).show()
    }

    /**
     * A null view holder fails the non-null assertion; when the list has no itemTouchHelper
     * nothing starts.
     */
    override fun startDrag(viewHolder: RecyclerView.ViewHolder?) {
        workout_editor_list_activities.itemTouchHelper?.startDrag(viewHolder!!)
    }

    /**
     * Swaps the two entries in the interactor's list before notifying the adapter so data and rows
     * stay in the same order; for example, dragging row 2 down one step gives fromPosition 2 and
     * toPosition 3 and exchanges those two items.
     */
    override fun onActivityOrderChanged(fromPosition: Int, toPosition: Int) {
        val interactor = presenter.dayItemsInteractor
        Collections.swap(interactor.activityItems, fromPosition, toPosition)
        interactor.updateOrderOfDayActivities()

        presenter.view.notifyActivityMoved(fromPosition, toPosition)
    }

    /**
     * Runs when a drag ends and stores every activity of the current day through
     * activityDataMapper.update, merging all the updates into one stream whose errors go to the
     * presenter's errorHandler.
     */
    override fun onMoveFinished() {
        val activityUpdates = presenter.dayItemsInteractor.dayActivities.map { activity ->
            presenter.activityDataMapper.update(activity)
        }
        // Added to presenter.subscriptions, so onPause clears it along with the bus subscriptions.
        presenter.subscriptions.add(activityUpdates.mergeAll().subscribe({ }, presenter.errorHandler))
    }

    override fun showPrivacyHolder() {
        privacy_holder.visible()
    }

    override fun setDays(days: List<ListItem>) {
        dayAdapter.setItems(days)
    }

    override fun showNoContent() {
        no_content.visibility = View.VISIBLE
    }

    override fun hideNoContent() {
        no_content.visibility = View.GONE
    }

    override fun showActivityList() {
        workout_editor_list_activities.visibility = View.VISIBLE
    }

    override fun hideActivityList() {
        // INVISIBLE keeps the list's space in the layout, unlike the GONE used for the no-content
        // view.
        workout_editor_list_activities.visibility = View.INVISIBLE
    }

    override fun setActivities(activities: List<ListItem>) {
        activityAdapter.setItems(activities)
    }

    override fun notifyActivitiesChanged() {
        activityAdapter.notifyDataSetChanged()
    }

    /**
     * Builds a new dialog on every call with the accent colour and no way to cancel it by the
     * user.
     */
    override fun showLoadingDialog() {
        loadingDialog = LoadingDialog(this, R.string.save_loading)
        loadingDialog.progressColor = accentColor.getColor()
        loadingDialog.setCancelable(false)
        loadingDialog.show()
    }

    override fun hideLoadingDialog() {
        if (::loadingDialog.isInitialized) {
            loadingDialog.dismiss()
        }
    }

    /**
     * The full refresh after submitList redraws every image item.
     */
    override fun setWorkoutImages(activityImages: List<WorkoutEditorImageItem>) {
        imageAdapater.submitList(activityImages)
        imageAdapater.notifyDataSetChanged()
    }

    override fun hideLoader() {
        loader.visibility = View.GONE
    }

    /**
     * For example, if the days map holds one day with two activities the workout is saved, while
     * if every day's list is empty it is deleted; in both cases the presenter decides when the
     * screen really closes.
     */
    override fun finish() {
        // A workout without any activities is deleted instead of saved
        val hasDayWithActivities = presenter.dayItemsInteractor.daysWithActivitiesMap.entries
            .any { it.value.isNotEmpty() }

        if (hasDayWithActivities) {
            presenter.saveWorkout()
        } else {
            presenter.deleteWorkout()
        }
    }

    /**
     * Returns the launching intent unchanged as the result and closes through super.finish,
     * skipping the save-or-delete check in finish.
     */
    override fun finishWithResult() {
        setResult(RESULT_OK, intent)
        super.finish()
    }

    /**
     * Marks the result with EXTRA_WORKOUT_DELETED so the caller can tell deletion from a normal
     * save.
     */
    override fun onWorkoutDeleted() {
        intent.putExtra(EXTRA_WORKOUT_DELETED, true)
        setResult(RESULT_OK, intent)
        super.finish()
    }

    /**
     * While any item is selected a tap toggles that item's selection and redraws the whole list;
     * with no selection the tap opens the activity.
     */
    override fun onItemClicked(item: ActivityListItem) {
        item as WorkoutEditorActivityItem

        if (presenter.selector.hasSelectedItems()) {
            if (item.selected) {
                presenter.deselectItem(item)
            } else {
                presenter.selectItem(item)
            }

            presenter.view.notifyActivitiesChanged()
        } else {
            presenter.openActivity(item)
        }
    }

    /**
     * Unlike a row tap, a checkbox change does not redraw the list.
     */
    override fun onCheckBoxChanged(item: ActivityListItem, checked: Boolean) {
        item as WorkoutEditorActivityItem

        if (checked) {
            presenter.selectItem(item)
        } else {
            presenter.deselectItem(item)
        }
    }

    /**
     * In selection mode the whole linked group is toggled; otherwise position picks which activity
     * inside the group to open.
     */
    override fun onLinkedActivityClicked(item: LinkedActivitiesListItem, position: Int) {
        item as LinkedActivitiesWorkoutEditorListItem

        if (presenter.selector.hasSelectedItems()) {
            if (!item.selected) {
                presenter.selectItem(item)
            } else {
                presenter.deselectItem(item)
            }
        } else {
            val clickedActivityItem = item.activityItems[position]
            presenter.openActivity(clickedActivityItem)
        }
    }

    /**
     * Same selection rule as onCheckBoxChanged, applied to a linked group as one item.
     */
    override fun onLinkedCheckChanged(item: LinkedActivitiesListItem, checked: Boolean) {
        item as LinkedActivitiesWorkoutEditorListItem

        if (checked) {
            presenter.selectItem(item)
        } else {
            presenter.deselectItem(item)
        }
    }

    /**
     * Order matters: the layout must be set before the synthetic view references are used, and
     * injection must run before any presenter or dialogFactory access.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_workout_editor)

        Injector.obtain(this).inject(this)

        setSupportActionBar(toolbar)
        supportActionBar?.title = null
        displayBackArrow(toolbar)
        toolbar.addStatusBarPadding()
        scroll_view.addElevationWhenScrolledDown(toolbar)

        setSystemUI(BaseActivity.SystemUiDisplayOptions.WHITE_STATUSBAR_LIGHT_TRANSPARENT_NAV)
        this.setNavigationBarColor(R.color.white_fifty_percent_alpha, screen_container)

        // Image taps are passed to the presenter with the tapped item.
        workout_images_list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        imageAdapater = WorkoutEditorImagesAdapter { imageItem -> presenter.onImageItemClicked(imageItem) }
        workout_images_list.adapter = imageAdapater

        // Entries follow Difficulty.values() order, so the level position is an index into that
        // enum order.
        level_spinner.adapter = ArrayAdapter(
            this, android.R.layout.simple_spinner_dropdown_item,
            Difficulty.values().map { difficulty -> resources.getString(difficulty.titleResId) }
        )

        // Seven entries for one to seven days, each formatted with the day_plural quantity string.
        val daysAdapter = ArrayAdapter(
            this, android.R.layout.simple_spinner_dropdown_item,
            (1..7).map { day -> resources.getQuantityString(R.plurals.day_plural, day, day) }
        )
        day_spinner.adapter = daysAdapter

        // Entries follow the order of Privacy.WORKOUT, so the privacy position indexes that list.
        privacy_spinner.adapter = ArrayAdapter(
            this, android.R.layout.simple_spinner_dropdown_item,
            Privacy.WORKOUT.map { privacy -> resources.getString(privacy.nameResId) }
        )

        no_content.setContentRes(null, R.string.workout_editor_no_activities_on_day)

        dayAdapter = WorkoutEditorDayItemAdapter()
        workout_editor_list_days.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        workout_editor_list_days.adapter = dayAdapter
        workout_editor_list_days.disableNestedScrolling()

        val builder = ActivityListItemViewHolderBuilder<ActivityListItem>()
        builder.setOnItemClickedListener(this)
        builder.setOnCheckBoxChangedListener(this)

        // The builder carries the row tap and checkbox listeners, and this activity is also passed
        // twice to the adapter for its other listener roles.
        activityAdapter = WorkoutEditorActivityAdapter(builder, this, this)
        workout_editor_list_activities.setDragAndDropListener(this)
        workout_editor_list_activities.adapter = activityAdapter

        overflow_menu.setOnClickListener { presenter.showDayMenu() }
        button_add.setOnClickListener { presenter.onAddActivityClicked() }
        button_delete.setOnClickListener { showDeleteWorkoutDialog() }

        // The view, selector and construction parameters are set before any presenter call below;
        // constructionParameters is read from the intent through the view.
        presenter.view = this
        presenter.selector = Selector()
        presenter.constructionParameters = presenter.view.getConstructionParameters()

        presenter.showOpeningMessage()

        presenter.view.showPrivacyHolder()

        val planDefinitionLocalId = presenter.constructionParameters.planDefinitionLocalId
        // Its localId comes from the construction parameters just set.
        val planDefinitionSingle = presenter.planDefinitionRepository.findByLocalId(planDefinitionLocalId)

        // Kept out of the presenter's subscriptions, which onPause clears: the load finishes while
        // the screen is paused and is released at destroy.
        workoutLoad = Single.zip(
            planDefinitionSingle,
            presenter.retrieveInteractor.retrieveWorkout(planDefinitionLocalId)
        ) { planDefinition, workoutData -> presenter.onWorkoutRetrieved(planDefinition, workoutData) }
            .applySchedulers()
            .subscribeQuietly()
    }

    /**
     * The bus subscriptions are added on every resume and cleared on every pause, so only one pair
     * is active at a time.
     */
    override fun onResume() {
        super.onResume()

        // A workout marked as deleted makes the presenter finish as soon as the screen returns.
        if (presenter.isDeleted) {
            presenter.finish()
        }

        presenter.subscriptions.add(presenter.workoutEditorBus.subscribe(WorkoutEditorBus.dayItemClickedObservable) { dayItem ->
            presenter.onDayItemClicked(dayItem)
        })

        presenter.subscriptions.add(presenter.workoutEditorBus.subscribe(WorkoutEditorBus.addDayItemClickedObservable) {
            presenter.onAddDayClicked()
        })

        // The screen is tracked on every resume, not only on first creation.
        presenter.analyticsInteractor.trackScreen(AnalyticsScreen.WORKOUT_EDITOR)
    }

    /**
     * Clearing the selection here means any selection mode does not survive leaving the screen.
     */
    override fun onPause() {
        super.onPause()

        presenter.selector.clearSelection()
        presenter.subscriptions.clear()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the initial load if it is still running when the activity is destroyed.
        workoutLoad?.unsubscribe()
    }

    /**
     * Copies the saved construction parameters back into the intent before the base restore so
     * getConstructionParameters keeps reading from the intent.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        intent.putExtra(EXTRA_CONSTRUCTION_PARAMETERS, savedInstanceState.getSerializable(EXTRA_CONSTRUCTION_PARAMETERS))

        super.onRestoreInstanceState(savedInstanceState)
    }

    /**
     * Saves the parameters held in the intent; the cast requires the extra to be present.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putSerializable(EXTRA_CONSTRUCTION_PARAMETERS, intent.getSerializableExtra(EXTRA_CONSTRUCTION_PARAMETERS) as WorkoutEditorConstructionParameters)

        super.onSaveInstanceState(outState)
    }

    /**
     * Every result is forwarded to the presenter after the base handling.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        presenter.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Sets which link actions the bar shows before starting it.
     */
    override fun showModifyMode(linkVisible: Boolean, unlinkVisible: Boolean) {
        modifyMode.linkVisible = linkVisible
        modifyMode.unlinkVisible = unlinkVisible
        modifyMode.start()
    }

    /**
     * Resets showCheckAll to true before the bar finishes.
     */
    override fun hideModifyMode() {
        modifyMode.showCheckAll = true
        modifyMode.finish()
    }

    /**
     * These delegate the modify mode bar's actions to the presenter or its selector.
     */
    override fun selectAll() = presenter.selectAll()

    override fun deselectAll() = presenter.selector.clearSelection()

    override fun deleteSelected() = presenter.deleteSelected()

    override fun copySelected() = presenter.showCopyActivities()

    override fun moveSelected() = presenter.showMoveActivities()

    override fun linkSelected() = presenter.linkSelected()

    override fun unlinkSelected() = presenter.unlinkSelected()

    /**
     * Ending modify mode clears the selection.
     */
    override fun onModifyModeFinished() = presenter.selector.clearSelection()

    companion object {
        // Sets only the parameters and the new-workout flag; EXTRA_OPENING_MESSAGE is not set
        // here, so openingMessageResId reads 0 for such intents.
        fun createIntent(context: Context, parameters: WorkoutEditorConstructionParameters, isNewWorkout: Boolean): Intent =
            Intent(context, WorkoutEditorActivity::class.java)
                .putExtra(EXTRA_CONSTRUCTION_PARAMETERS, parameters)
                .putExtra(EXTRA_IS_NEW_WORKOUT, isNewWorkout)

        // Used as the intent key and as the saved-state key for the construction parameters.
        private const val EXTRA_CONSTRUCTION_PARAMETERS = "extra_construction_parameters"
        private const val EXTRA_IS_NEW_WORKOUT = "extra_is_new_workout"
        // Public so callers can set an opening message and read the deletion flag from the result
        // intent.
        const val EXTRA_OPENING_MESSAGE = "extra_opening_message"
        const val EXTRA_WORKOUT_DELETED = "extra_workout_deleted"
    }
}
