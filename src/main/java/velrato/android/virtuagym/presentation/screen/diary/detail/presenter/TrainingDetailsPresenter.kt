/*
 * Shows and edits one day's training, choosing its activities by the view's display state, date
 * and plan instance ids. loadData reads the day from ActivityRepository, builds one row per
 * activity plus a trailing button row, and sets the header, buttons and empty state from what is
 * done. Writes to the repository are usually followed by loadData, so the screen follows the
 * database. The selection lives in itemInteractor and drives the bottom action menu. A workout
 * session runs from play or heart rate recording until the summary opens, and
 * shouldFinishWithResult records any change so the screen can report it on closing.
 */
package velrato.android.virtuagym.presentation.screen.diary.detail.presenter

import android.app.Activity
import android.widget.PopupMenu
import androidx.core.util.Pair
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import rx.subscriptions.CompositeSubscription
import velrato.android.activity_core.domain.db.activity.ActivityRepository
import velrato.android.activity_core.domain.model.activity.Activity as LoggedActivity
import velrato.android.activity_core.domain.model.activityeditabledata.ActivityEditableData
import velrato.android.activity_core.domain.model.activityeditabledata.ActivityFlowConfig
import velrato.android.common.data.analytics.AnalyticsEvent
import velrato.android.common.data.analytics.AnalyticsParameterBuilder
import velrato.android.common.data.analytics.AnalyticsParameterEvent
import velrato.android.common.data.analytics.AnalyticsScreen
import velrato.android.common.data.analytics.FirebaseAnalyticsInteractor
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.domain.UserDetails
import velrato.android.common.domain.sync.worker.SyncWorkerManager
import velrato.android.common.presentation.adapter.ListItem
import velrato.android.common.presentation.widget.menu.BottomMenu
import velrato.android.logging.Logger
import velrato.android.ui.activity.presentation.screen.activity.browser.view.ActivityBrowserResult
import velrato.android.ui.activity.presentation.screen.activity.detail.model.ActivityDetailInteractor
import velrato.android.ui.activity.presentation.screen.activity.diary.day.model.ActivityDiaryDayItem
import velrato.android.ui.activity.presentation.screen.activity.diary.day.model.DisplayDensityInteractor
import velrato.android.ui.activity.presentation.screen.activity.editor.presenter.ActivityEditorPresenter
import velrato.android.ui.activity.presentation.widget.activity.listitem.button.TrainingDetailsButtonItem
import velrato.android.ui.activity.presentation.widget.activity.listitem.linked.LinkedActivitiesDiaryDayListItem
import velrato.android.virtuagym.domain.db.workoutplan.WorkoutPlanRepository
import velrato.android.virtuagym.presentation.navigation.Navigator
import velrato.android.virtuagym.presentation.navigation.QrCodeHandler
import velrato.android.virtuagym.presentation.screen.activity.detail.view.ActivityDetailActivity
import velrato.android.virtuagym.presentation.screen.activity.player.view.ActivityPlayerActivity
import velrato.android.virtuagym.presentation.screen.diary.detail.ActivityDiaryDayBus
import velrato.android.virtuagym.presentation.screen.diary.detail.model.ActivityDiaryDayActivityInteractor
import velrato.android.virtuagym.presentation.screen.diary.detail.model.ActivityDiaryDayFuturePlanDayRemoveInteractor
import velrato.android.virtuagym.presentation.screen.diary.detail.model.ActivityDiaryDayItemInteractor
import velrato.android.virtuagym.presentation.screen.diary.detail.model.ActivityDiaryDayOrderInteractor
import velrato.android.virtuagym.presentation.screen.diary.detail.model.DeleteTrainingOption
import velrato.android.virtuagym.presentation.screen.diary.detail.model.NeoHealthHeartRateInteractor
import velrato.android.virtuagym.presentation.screen.diary.overview.model.DiaryWorkoutItem
import velrato.android.virtuagym.presentation.widget.navigationfab.NavigationFabInteractor
import velrato.android.virtuagym.pro.base54.R
import java.io.Serializable
import java.util.Calendar
import java.util.Collections
import java.util.UUID
import javax.inject.Inject

/**
 * One day's training: a workout plan's activities of the day ([DisplayState.PLAN]), the day's single
 * activities, or its external ones. Loads them from the database, marks, edits, orders, adds and deletes
 * them there, runs the workout in the player and ends it with the training summary.
 */
class TrainingDetailsPresenter @Inject constructor(
    val navigator: Navigator,
    val userDetails: UserDetails,
    val analyticsInteractor: FirebaseAnalyticsInteractor,
    val syncWorkerManager: SyncWorkerManager,
    val itemInteractor: ActivityDiaryDayItemInteractor,
    val orderInteractor: ActivityDiaryDayOrderInteractor,
    val activityInteractor: ActivityDiaryDayActivityInteractor,
    val futurePlanDayRemoveInteractor: ActivityDiaryDayFuturePlanDayRemoveInteractor,
    val heartRateInteractor: NeoHealthHeartRateInteractor,
    val navigationFabInteractor: NavigationFabInteractor,
    val displayDensityInteractor: DisplayDensityInteractor,
    val qrCodeHandler: QrCodeHandler,
    val bus: ActivityDiaryDayBus,
    private val activityRepository: ActivityRepository,
    private val activityDetailInteractor: ActivityDetailInteractor,
    private val workoutPlanRepository: WorkoutPlanRepository
) {
    /**
     * The screen sets this before any other call; every method reads the day, the state and the
     * plan ids through it.
     */
    lateinit var view: View

    /**
     * The host screen comes from the navigator. It supplies resources and menus and starts the
     * player and detail screens.
     */
    val activity: Activity
        get() = navigator.activity

    val subscriptions = CompositeSubscription()
    /**
     * Runs on the main thread. The bottom menu launches deletion on it, because
     * onConfirmDeleteOkClicked suspends.
     */
    val coroutineScope = CoroutineScope(Dispatchers.Main)

    /**
     * chooseDeleteOption picks from this list by the index the dialog reports, so the dialog must
     * list these options in this order.
     */
    val deleteTrainingOptions: MutableList<DeleteTrainingOption> = mutableListOf()
    /**
     * Stays DELETE_THIS_DAY until chooseDeleteOption picks another option.
     */
    var selectedDeleteTrainingOption: DeleteTrainingOption = DeleteTrainingOption.DELETE_THIS_DAY

    var dragFromPosition = 0
    var dragToPosition = 0
    var isMoveAllowed = true

    /** The training session running since play or recording started; null while no workout runs. */
    var currentSession: String? = null
    /**
     * A workout counts as running from onPlayClicked or startHeartRateRecording until the summary
     * opens or onFinish clears the session.
     */
    val isTrainingActive: Boolean
        get() = currentSession != null

    /** Something of the day changed, so the screen hands its result back when it closes. */
    var shouldFinishWithResult = false

    /**
     * Decides what a reading does: while true it joins the samples and their average is shown;
     * otherwise the latest reading is shown as it is.
     */
    var isRecordingHeartRate = false
    /**
     * The readings since startHeartRateRecording last cleared the list.
     */
    private val heartRateSamples = mutableListOf<Int>()

    /** The paired heart rate monitor, the primary one first. */
    val heartRateDevice: NeoHealthHeartRateInteractor.HeartRateDevice?
        get() = listOf(heartRateInteractor.getPrimaryDevice(), heartRateInteractor.getSecondaryDevice()).firstOrNull { it.isPaired() }

    /**
     * What the view shows: one row per loaded activity, then one button row. moveItem and removal
     * work on positions in this list.
     */
    private var items: MutableList<ListItem> = mutableListOf()
    /**
     * The day's activities that belong to this screen, sorted by their order field. Done counts,
     * calories, duration and the order of a new activity come from here.
     */
    private var activities: List<LoggedActivity> = emptyList()
    /**
     * The activity addActivity last saved on a plan day, kept until the "also add to future days"
     * answer copies it.
     */
    private var addedActivity: LoggedActivity? = null

    /**
     * Activity rows only, in their current shown order, so swaps made by moveItem show here; the
     * button row is left out.
     */
    val orderedItems: List<ActivityDiaryDayItem>
        get() = items.filterIsInstance<ActivityDiaryDayItem>()

    /**
     * Read from the view on each use, so a newly selected date is picked up by the next load.
     */
    private val day: Timestamp
        get() = view.selectedTimestamp

    /**
     * A plan day needs both the PLAN state and a positive local plan instance id; in any other
     * case activities are saved without a plan.
     */
    fun isPlanInstance(): Boolean = view.state == DisplayState.PLAN && view.planInstanceIds.first > 0

    fun isSelectModeActive(): Boolean = itemInteractor.selection.items.isNotEmpty()

    /** Reads the day's training again; a [fullLoad] (on resume) also offers the heart rate monitor. */
    fun loadData(fullLoad: Boolean) {
        val planId = view.planInstanceIds.first
        // Takes all the user's activities from the start to the end of the selected day. The
        // filter keeps the plan's ones in PLAN and only plan-less ones otherwise, for single and
        // external alike.
        val dayActivities = activityRepository.findBetween(userDetails.getUserId(), day.startOfDay(), day.endOfDay())
        activities = dayActivities.filter { if (view.state == DisplayState.PLAN) it.planId == planId else it.planId == null }
            .sortedBy { it.order }
        val flowConfig = ActivityFlowConfig(timestamp = day)
        // Rows are rebuilt on every load. An activity whose editable data cannot be loaded gets no
        // row, so there can be fewer rows than activities.
        val rows = activities.mapNotNull { activity ->
            val data = activityDetailInteractor.load(activity.localId, 0, flowConfig)?.activityEditableData ?: return@mapNotNull null
            ActivityDiaryDayItem(activity.title.ifEmpty { data.activityDefinition.name }, subtitle(data), data.activityDefinition.imageUrl.orEmpty(),
                R.drawable.ic_activity_default, activity).apply {
                editableData = data
                // Selection survives a reload by guid, because the new row objects differ from the
                // ones the selection holds.
                isSelected = itemInteractor.selection.items.any { it.activity?.guid == activity.guid }
            }
        }
        // Drops selections whose activity no longer appears on the day, for example after a delete
        // or a move.
        itemInteractor.selection.items.retainAll { selected -> rows.any { it.activity?.guid == selected.activity?.guid } }
        showHeader()
        view.stopRefreshing()
        // With no rows, the list is not replaced, and every action that needs activities is hidden
        // or disabled.
        if (rows.isEmpty()) {
            view.showEmptyState()
            view.hideFinishButton()
            view.hideSummaryButton()
            view.hideSelectActivitiesMenu()
            view.disableDeleteTraining()
            return
        }
        // The button row goes after the last activity; moveItem refuses to move onto or off it.
        items = rows.toMutableList<ListItem>().apply { add(TrainingDetailsButtonItem) }
        view.setItems(items)
        // External activities only get the list: no selection menu, delete, finish or summary
        // button.
        if (view.state == DisplayState.EXTERNAL) {
            view.showActivitiesList()
            return
        }
        view.showSelectActivitiesMenu()
        view.enableDeleteTraining()
        val done = activities.count { it.isDone }
        // Rows are not empty here, so this means every activity is done: 4 of 4 shows the summary
        // button, 0 of 4 does not.
        if (done == activities.size) {
            view.showActivitiesListWithLabel()
            view.hideFinishButton()
            view.showSummaryButton()
        } else {
            view.hideEmptyState()
            view.hideSummaryButton()
            // The finish button appears once an activity is done or a session runs; with 1 of 4
            // done, its progress is set to 1 of 4.
            if (done > 0 || isTrainingActive) {
                view.showFinishButton()
                view.setFinishButtonProgress(done, activities.size)
            } else {
                view.hideFinishButton()
            }
        }
        view.showActivitiesDone(activities.size, done)
        // Only a full load offers the heart rate button, when a sensor exists and no recording
        // runs, and scrolls to newly added activities.
        if (fullLoad) {
            if (heartRateInteractor.isEnabled() && !isRecordingHeartRate) view.showConnectHeartRateDeviceButton()
            if (view.newActivitiesAmount > 0) view.scrollToEnd()
        }
    }

    /**
     * Strength activities show their set count and others their whole minutes, each through a
     * plural resource.
     */
    private fun subtitle(data: ActivityEditableData): String =
        if (data.isStrength()) activity.resources.getQuantityString(R.plurals.training_details_sets, data.sets.size, data.sets.size)
        else activity.resources.getQuantityString(R.plurals.duration_minutes, data.duration.minutes, data.duration.minutes)

    private fun showHeader() {
        view.setupToolbar()
        when (view.state) {
            DisplayState.PLAN -> {
                val planId = view.planInstanceIds.first
                val plan = workoutPlanRepository.findAll().firstOrNull { it.planInstanceId == planId }
                if (plan != null && activities.isNotEmpty()) {
                    // The plan's day count is the number of distinct day starts among its
                    // activities, so two activities at 8:00 and 18:00 on one day count once.
                    val planDays = activityRepository.findByPlan(planId).map { Timestamp(it.timestamp).startOfDay().millis }.distinct()
                    val old = view.diaryWorkoutItem
                    // The day number counts days from the plan's start to this day. The old item's
                    // plan day name is kept, and its thumb is kept only when the plan has no
                    // image.
                    view.setDiaryWorkoutItem(DiaryWorkoutItem(planId, activities, daysBetween(plan.startDate, day), planDays.size,
                        old?.planDayName, plan.imageUrl ?: old?.thumbId))
                }
                // Without a stored plan, the title falls back to the current workout item's name,
                // or to empty.
                view.setTrainingTitle(plan?.title ?: view.diaryWorkoutItem?.name.orEmpty())
                // An empty plan day title leaves the shown name unchanged.
                view.getPlanDayTitle().takeIf { it.isNotEmpty() }?.let { view.setPlanDayName(it) }
            }
            DisplayState.SINGLE -> view.setTrainingTitle(view.dateSubtitle)
            DisplayState.EXTERNAL -> view.setTrainingTitle(view.getExternalActivitiesText(activities.size))
        }
        view.setCalories(activities.sumOf { it.kcal })
        // Minutes are rounded down: 90 and 150 seconds make 240 s and show 4, while 30 s alone
        // shows 0.
        view.setDuration(activities.sumOf { it.durationSeconds } / 60)
        val thumbId = view.thumbId
        // A null or empty thumb id gets the gradient cover.
        if (thumbId.isNullOrEmpty()) view.setCoverGradient() else view.setCoverImage(thumbId)
        view.refreshHeader()
    }

    private fun daysBetween(from: Timestamp, to: Timestamp): Int {
        val start = from.startOfDay().millis
        val end = to.startOfDay().millis
        // Rounding keeps a day that is 23 or 25 hours between midnights, as around clock changes,
        // at a whole day: 47 hours gives 1.96, rounded to 2.
        return Math.round((end - start) / DAY_MILLIS.toDouble()).toInt()
    }

    // region workout

    fun onPlayClicked() {
        if (activities.isEmpty()) return
        // The first activity's session guid joins the day's session and marks the workout as
        // running.
        if (currentSession == null) currentSession = activities.first().sessionGuid
        // Starts at the first activity not yet done. With all of them done, -1 is raised to 0 and
        // the whole day plays again: done, done, open, open gives the player the last two.
        val firstOpen = activities.indexOfFirst { !it.isDone }.coerceAtLeast(0)
        val localIds = activities.drop(firstOpen).map { it.localId }.toLongArray()
        val intent = ActivityPlayerActivity.createIntent(activity, localIds, ActivityFlowConfig(timestamp = day),
            ActivityPlayerActivity.ActivityPlayerFlowConfig(view.thumbId.orEmpty()))
        // The player's result comes back under PLAYER_REQUEST_CODE.
        activity.startActivityForResult(intent, PLAYER_REQUEST_CODE)
    }

    fun onFinishTrainingClicked() {
        val done = activities.count { it.isDone }
        when {
            // An empty day also has 0 done, so it asks this confirmation too.
            done == 0 -> view.showNoActivitiesDoneConfirmation()
            done < activities.size -> view.showSomeActivitiesDoneConfirmation(activities.size, done)
            else -> showTrainingSummary(false, AnalyticsScreen.TRAINING_DETAILS)
        }
    }

    fun onTrainingSummaryClicked() = showTrainingSummary(true, AnalyticsScreen.TRAINING_DETAILS)

    /** Back while a workout runs asks to end it as the finish button does. */
    suspend fun onFinish() {
        // The session ends before the finish flow, so the workout no longer counts as running
        // whichever confirmation follows.
        currentSession = null
        onFinishTrainingClicked()
    }

    suspend fun onNoActivitiesDonePrimaryClicked() = markEverythingDoneAndShowSummary()

    suspend fun onSomeActivitiesDonePrimaryClicked() = showTrainingSummary(false, AnalyticsScreen.TRAINING_DETAILS)

    suspend fun onSomeActivitiesDoneSecondaryClicked() = markEverythingDoneAndShowSummary()

    private fun markEverythingDoneAndShowSummary() {
        // Marks every activity done, then reloads so the activities carry their done state before
        // the summary reads them.
        activityRepository.setDone(activities.map { it.guid }, true)
        loadData(false)
        showTrainingSummary(false, AnalyticsScreen.TRAINING_DETAILS)
    }

    fun showTrainingSummary(skipAnimation: Boolean, source: AnalyticsScreen) {
        // The summary needs the first activity's session. With no activities nothing happens, and
        // any running session goes on.
        val session = activities.firstOrNull()?.sessionGuid ?: return
        // Clearing the session and hiding the finish button end the workout; the day changed, so
        // the screen reports a result.
        currentSession = null
        shouldFinishWithResult = true
        view.hideFinishButton()
        view.openTrainingSummary(session, view.thumbId.orEmpty(), skipAnimation, source)
    }

    fun trackActivityDone(source: String) {
        analyticsInteractor.trackEvent(AnalyticsEvent.ACTION_ACTIVITY_DONE, AnalyticsParameterBuilder().add(AnalyticsParameterEvent.SOURCE, source))
    }

    // endregion

    // region heart rate

    private val maxHeartRate: Int
        get() {
            // Without a birthday, the default of 190 is used.
            val birthday = userDetails.birthday ?: return DEFAULT_MAX_HEART_RATE
            // Age is the difference in calendar years only, so someone turning 30 this year gets
            // 190 whether or not the birthday has passed.
            val age = Calendar.getInstance().get(Calendar.YEAR) - Calendar.getInstance().apply { timeInMillis = birthday.millis }.get(Calendar.YEAR)
            return 220 - age
        }

    suspend fun connectToHeartRateDeviceWithTimeout() {
        // With no paired monitor, it asks for Bluetooth instead of searching.
        val device = heartRateDevice ?: return view.showBluetoothRequest()
        view.showHeartRateSearching(maxHeartRate)
        // Waits up to 15 s for a first reading. On timeout, connect's cancellation unregisters the
        // listener, and stop is called again before the connection sheet shows.
        val bpm = withTimeoutOrNull(CONNECT_TIMEOUT_MS) { device.connect() }
        if (bpm == null) {
            device.stop()
            view.showDeviceConnectionSheet()
            return
        }
        view.showDeviceConnectedHeaderState(bpm)
        // Listening again replaces the callback connect set; from now on every reading goes to the
        // header.
        device.listen { reading ->
            if (isRecordingHeartRate) {
                heartRateSamples.add(reading)
                // The average of all samples so far: readings of 100, 110 and 120 show 110.
                view.showHeartRateRecordingHeaderState(heartRateSamples.average().toInt())
            } else {
                view.showDeviceConnectedHeaderState(reading)
            }
        }
    }

    fun startHeartRateRecording(device: NeoHealthHeartRateInteractor.HeartRateDevice?) {
        // Without a device nothing starts. Otherwise the samples are cleared, so the average
        // covers only this recording.
        if (device == null) return
        heartRateSamples.clear()
        // Takes the first activity's session unless one already runs; with no activities it stays
        // null.
        if (currentSession == null) currentSession = activities.firstOrNull()?.sessionGuid
        view.showHeartRateRecordingHeaderState(0)
    }

    fun onHeartRateBoxClicked() = view.showStopWorkoutConfirmation()

    suspend fun onStopWorkoutConfirmationOkClicked() {
        // Recording and the monitor stop before the screen closes, so no later reading reaches it.
        isRecordingHeartRate = false
        heartRateDevice?.stop()
        view.finish()
    }

    // endregion

    // region selection, order

    fun selectItem(item: ActivityDiaryDayItem) {
        itemInteractor.selection.select(item)
        onSelectionChanged()
    }

    fun selectAll() {
        orderedItems.forEach { itemInteractor.selection.select(it) }
        onSelectionChanged()
    }

    /**
     * Rebuilds the bottom menu on every change; an empty selection ends select mode instead.
     */
    fun onSelectionChanged() {
        val selected = itemInteractor.selection.items
        if (selected.isEmpty()) return finishActionMode(0)
        view.bottomMenu.apply {
            // The PopupMenu, anchored on the bottom menu, is only a way to get a Menu to inflate
            // the selection items into.
            menu = PopupMenu(activity, this).menu.also { activity.menuInflater.inflate(R.menu.menu_training_details_selection, it) }
            listener = object : BottomMenu.OnMenuItemClickedListener {
                override fun onMenuItemClicked(item: android.view.MenuItem) {
                    // Move opens the date picker. Any other item deletes the selection, launched
                    // on the main scope because deletion suspends.
                    if (item.itemId == R.id.menu_move_selected) view.showDatePickerDialog { moveSelectedTo(it) }
                    else coroutineScope.launch { onConfirmDeleteOkClicked() }
                }
            }
            // The title counts the selected rows, through a plural resource.
            setTitle(activity.resources.getQuantityString(R.plurals.training_details_selected, selected.size, selected.size))
            populateItems()
        }
        view.refreshList()
    }

    /** Ticking "select all" selects every activity; unticking it deselects them only while all are selected. */
    fun onSelectAllCheckedChanged(isChecked: Boolean) {
        if (isChecked) {
            // With 5 rows and 4 selected, ticking selects all 5, while unticking changes nothing.
            if (itemInteractor.selection.items.size < orderedItems.size) selectAll()
        } else if (itemInteractor.selection.items.size == orderedItems.size) {
            itemInteractor.selection.clear()
            onSelectionChanged()
        }
    }

    fun setLinkedActivitiesSelected(item: LinkedActivitiesDiaryDayListItem, selected: Boolean) {
        // The group row's flag and each of its members change together; the selection holds the
        // members, not the group row.
        item.isSelected = selected
        item.items.forEach { if (selected) itemInteractor.selection.select(it) else itemInteractor.selection.deselect(it) }
        onSelectionChanged()
    }

    fun setLinkedActivitiesDone(item: LinkedActivitiesDiaryDayListItem, done: Boolean, source: String) {
        // Only marking done is tracked; the done state is written for every member before the
        // reload.
        if (done) trackActivityDone(source)
        activityRepository.setDone(item.items.mapNotNull { it.activity?.guid }, done)
        loadData(false)
    }

    /** Ends select and reorder mode, the list's look after [delay] ms. */
    fun finishActionMode(delay: Int) {
        // The selection is cleared before the action mode closes, so isSelectModeActive is already
        // false then.
        itemInteractor.selection.clear()
        view.clearActionMode()
        view.scrollListWithDelay(delay.toLong())
    }

    /** Moves the selected activities to [date], at their time of day. */
    private fun moveSelectedTo(date: Timestamp) {
        // Adds the gap between the two days' starts to each activity's time, so an activity at
        // 18:00 moved two days ahead stays at 18:00 on the new day.
        val shift = date.startOfDay().millis - day.startOfDay().millis
        itemInteractor.selection.items.mapNotNull { it.activity }.forEach { activityRepository.moveTo(it.guid, Timestamp(it.timestamp + shift)) }
        shouldFinishWithResult = true
        finishActionMode(0)
        loadData(false)
    }

    /** Moves a row during a drag; only activity rows change places. */
    fun moveItem(fromPosition: Int, toPosition: Int): Boolean {
        // Refuses the button row and positions outside the list, so a drag never moves the button
        // row.
        if (items.getOrNull(fromPosition) !is ActivityDiaryDayItem || items.getOrNull(toPosition) !is ActivityDiaryDayItem) return false
        Collections.swap(items, fromPosition, toPosition)
        view.onItemMoved(fromPosition, toPosition)
        // The new order lives in items, and so in orderedItems; the flag marks the day as changed.
        shouldFinishWithResult = true
        return true
    }

    fun onScrollRequested() = view.scrollToEnd()

    // endregion

    // region edit, add

    fun openActivity(item: ActivityDiaryDayItem, @Suppress("UNUSED_PARAMETER") fromPlayer: Boolean) {
        // A row without an activity opens nothing.
        val logged = item.activity ?: return
        activity.startActivity(ActivityDetailActivity.createIntent(activity, logged.localId, logged.definitionId, ActivityFlowConfig(timestamp = day)))
    }

    fun editActivity(field: ActivityEditorPresenter.InputFieldType, position: Int, data: ActivityEditableData) {
        // Set before the editor opens, since the editor may change the activity.
        shouldFinishWithResult = true
        view.openActivityEditor(field, position, data)
    }

    /** Plans the activity of [data] on this day, at the end; a plan's later days may get it too. */
    fun addActivity(data: ActivityEditableData) {
        // Saved with an order equal to the current count, so it sorts after every existing
        // activity.
        val added = save(data, day, activities.size)
        loadData(false)
        view.scrollToEnd()
        if (isPlanInstance()) {
            // Kept for the dialog only on plan days. The dialog appears only when the plan has
            // later days, and shows how many.
            addedActivity = added
            val laterDays = laterPlanDays()
            if (laterDays.isNotEmpty()) view.showAlsoAddToFutureDialog(laterDays.size)
        }
    }

    fun onAlsoAddToFutureDialogOkClicked() {
        val added = addedActivity ?: return
        // One copy per later plan day, at the time of that day's first activity, with a new guid,
        // not done and local id 0.
        laterPlanDays().forEach { laterDay ->
            activityRepository.save(added.copy(guid = UUID.randomUUID().toString(), timestamp = laterDay, isDone = false, localId = 0))
        }
        // Cleared, so a second OK adds nothing.
        addedActivity = null
    }

    suspend fun addActivitiesToPlanInstance(selection: ActivityBrowserResult.Selection) = addActivities(selection)

    suspend fun addActivitiesToSingleActivities(selection: ActivityBrowserResult.Selection) = addActivities(selection)

    private fun addActivities(selection: ActivityBrowserResult.Selection) {
        // Each chosen definition gets the next order after the existing ones: with 3 activities
        // and 2 picked, they get 3 and 4. activities is only reloaded after the loop, so the base
        // stays fixed.
        selection.selectedActivityIds.forEachIndexed { index, definitionId ->
            activityDetailInteractor.load(0, definitionId, selection.flowConfig)?.let { save(it.activityEditableData, day, activities.size + index) }
        }
        loadData(false)
        view.scrollToEnd()
    }

    private fun save(data: ActivityEditableData, day: Timestamp, order: Int): LoggedActivity {
        // Only plan days attach the plan instance id.
        val planId = if (isPlanInstance()) view.planInstanceIds.first else null
        // Joins the session of the day's first activity, or starts a new one on an empty day. The
        // plan name also comes from the first activity, and missing calories become 0.
        val activity = LoggedActivity(UUID.randomUUID().toString(), activities.firstOrNull()?.sessionGuid ?: UUID.randomUUID().toString(),
            data.activityDefinition.id, day.millis, data.duration.toSeconds(), data.calories?.value?.toInt() ?: 0, 0.0, data.sets,
            userDetails.getUserId(), data.activityDefinition.name, planId, activities.firstOrNull()?.planName, order = order)
        shouldFinishWithResult = true
        // Returns the activity with the local id the repository gives back.
        return activity.copy(localId = activityRepository.save(activity))
    }

    /** The later days (their times) on which the plan has activities. */
    private fun laterPlanDays(): List<Long> = activityRepository.findByPlan(view.planInstanceIds.first)
        .filter { it.timestamp > day.endOfDay().millis }
        .groupBy { Timestamp(it.timestamp).startOfDay().millis }.values.map { it.first().timestamp }

    // endregion

    // region delete

    fun chooseDeleteOption(which: Int) {
        // which must be an index into deleteTrainingOptions.
        selectedDeleteTrainingOption = deleteTrainingOptions[which]
        view.showDeleteConfirmation(selectedDeleteTrainingOption.confirmationResId)
    }

    /** Deletes the selected activities of this day; where the plan has them on later days, asks to remove them there too. */
    suspend fun onConfirmDeleteOkClicked() {
        // Copied, because finishActionMode below clears the live selection.
        val selected = itemInteractor.selection.items.toList()
        if (selected.isEmpty()) return
        // External activities are never deleted here; the user only gets a dialog.
        if (view.state == DisplayState.EXTERNAL) return view.showUnableToDeleteDialog()
        activityRepository.delete(selected.mapNotNull { it.activity?.guid })
        shouldFinishWithResult = true
        view.removeItems(selected)
        if (isPlanInstance()) {
            val ids = view.planInstanceIds
            // The state's definition ids start empty. prepare fills them in and keeps the state
            // only if the plan has these exercises on later days.
            val state = ActivityDiaryDayFuturePlanDayRemoveInteractor.RemovalState(selected, emptyList(), view.dayIndex, ids.first, ids.second, day)
            val names = futurePlanDayRemoveInteractor.prepare(selected, state)
            // The dialog lists the titles of the deleted activities found on later days.
            if (names.isNotEmpty()) view.showDeleteFutureDayDialog(names)
        }
        finishActionMode(0)
        loadData(false)
    }

    fun onRemoveSuccess(nDeleted: Int) {
        // Either outcome clears the prepared state.
        futurePlanDayRemoveInteractor.removalState = null
        view.showConfirmation(activity.resources.getQuantityString(R.plurals.training_details_removed_from_future_days, nDeleted, nDeleted))
    }

    fun onRemoveError(e: Throwable) {
        futurePlanDayRemoveInteractor.removalState = null
        // Only the superset case is shown to the user; any other failure is only logged.
        if (e is ActivityDiaryDayFuturePlanDayRemoveInteractor.UnsupportedActionRemoveFutureSupersetsException) {
            view.showInfoDialog(R.string.dialog_unable_to_remove_future_supersets)
        } else {
            Logger.log("Removing activities from future plan days failed: ${e.message}")
        }
    }

    suspend fun deletePlanFromAllDays() = deletePlan(null)

    suspend fun deletePlanFromDayAndFuture(from: Timestamp) = deletePlan(from.startOfDay())

    private fun deletePlan(from: Timestamp?) {
        // A null start deletes the plan from all days; otherwise from the start of the given day
        // on. The screen then closes with a result.
        activityRepository.deletePlan(userDetails.getUserId(), view.planInstanceIds.first, from)
        shouldFinishWithResult = true
        view.finishWithResult()
    }

    // endregion

    /** What the screen shows: a workout plan's day, the day's single activities, or activities from elsewhere. */
    enum class DisplayState(val technicalName: String) : Serializable {
        /**
         * Each state also carries a lowercase technicalName string.
         */
        PLAN("plan"),
        SINGLE("single"),
        EXTERNAL("external")
    }

    interface View {
        val diaryWorkoutItem: DiaryWorkoutItem?
        val dateSubtitle: String
        val planInstanceLocalId: Long
        val planInstanceRemoteId: Long
        val state: DisplayState
        val newActivitiesAmount: Int
        val dayIndex: Int
        /**
         * first is the local and second the remote plan instance id, as RemovalState takes them.
         */
        val planInstanceIds: Pair<Long, Long>
        val thumbId: String?
        val selectedTimestamp: Timestamp
        val bottomMenu: BottomMenu
        fun getPlanDayTitle(): String
        fun setDiaryWorkoutItem(item: DiaryWorkoutItem?)
        fun showInfoDialog(message: Int)
        fun showDeleteOptions(options: List<Int>)
        fun showDeleteConfirmation(message: Int)
        fun showUnableToDeleteDialog()
        fun showSelectActivitiesMenu()
        fun hideSelectActivitiesMenu()
        fun showDeleteFutureDayDialog(removedActivitiesNames: List<String>)
        fun showAlsoAddToFutureDialog(nDays: Int)
        fun openActivityEditor(selectedInputFieldType: ActivityEditorPresenter.InputFieldType, activityPosition: Int, activityEditableData: ActivityEditableData)
        fun closeScreen()
        fun finish()
        fun finishWithResult()
        fun setItems(items: MutableList<ListItem>)
        fun removeItems(items: List<ListItem>)
        fun onItemMoved(fromPosition: Int, toPosition: Int)
        fun showFinishButton()
        fun hideFinishButton()
        fun setFinishButtonProgress(currentActivities: Int, totalActivities: Int)
        fun showDeviceConnectionSheet()
        fun showConnectHeartRateDeviceButton()
        fun showHeartRateSearching(maxHeartRate: Int)
        fun showDeviceConnectedHeaderState(heartRateAverage: Int)
        fun showHeartRateRecordingHeaderState(heartRateAverage: Int)
        fun showBluetoothRequest()
        fun showStopWorkoutConfirmation()
        fun showCancelNavigation()
        fun scrollListWithDelay(delay: Long)
        fun showSelectAll()
        fun hideSelectAll()
        fun clearActionMode()
        fun setActionMode(actionMode: ActivityDiaryDayItem.ActionMode)
        fun disableDeleteTraining()
        fun enableDeleteTraining()
        fun openDiaryDay()
        fun openTrainingSummary(sessionGuid: String, planDayImageId: String, skipAnimation: Boolean, eventSource: AnalyticsScreen)
        fun showActivitiesListWithLabel()
        fun showActivitiesList()
        fun showEmptyState()
        fun hideEmptyState()
        fun showNoActivitiesDoneConfirmation()
        fun showSomeActivitiesDoneConfirmation(totalActivities: Int, practicedActivities: Int)
        fun showDatePickerDialog(onDateSelected: (Timestamp) -> Unit)
        fun setupToolbar()
        fun setTrainingTitle(name: String)
        fun setCoverImage(imageId: String)
        fun setCoverGradient()
        fun setPlanThumbId(thumbId: String?)
        fun setPlanDayName(name: String)
        fun setCalories(calories: Int)
        fun setDuration(duration: Int)
        fun setDescription(description: String)
        fun refreshHeader()
        fun refreshList()
        fun stopRefreshing()
        fun getExternalActivitiesText(amount: Int): String
        fun showSummaryButton()
        fun hideSummaryButton()
        fun showConfirmation(confirmationText: String)
        fun showActivitiesDone(activitiesAmount: Int, activitiesDone: Int)
        fun scrollToTop()
        fun scrollToEnd()
    }

    private companion object {
        /**
         * Tells the player's result apart from the results of other screens.
         */
        const val PLAYER_REQUEST_CODE = 37
        /**
         * How long connectToHeartRateDeviceWithTimeout waits for the first reading: 15 seconds.
         */
        const val CONNECT_TIMEOUT_MS = 15_000L
        /**
         * Used as the maximum heart rate when the user has no birthday.
         */
        const val DEFAULT_MAX_HEART_RATE = 190
        /**
         * 86,400,000 ms. daysBetween rounds by this, so days of 23 or 25 hours still count as one.
         */
        const val DAY_MILLIS = 24 * 60 * 60 * 1000L
    }
}
