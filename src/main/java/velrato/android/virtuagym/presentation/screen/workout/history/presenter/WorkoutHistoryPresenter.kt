/*
 * Lists the user's scheduled workout plans and carries out their deletion. Loading reads every
 * plan on the io scheduler and shows the list or the empty state on the main thread; it runs on
 * each resume and after each deletion. Deleting is a three-step exchange with the view, with its
 * state kept in fields. onItemDeleteClicked remembers the item and the options offered,
 * onOptionSelected turns the dialog index into one of them, and onConfirmationDialogOkClicked acts
 * on both. attachView must come first, since loading and the dialogs use the view.
 */
package velrato.android.virtuagym.presentation.screen.workout.history.presenter

import rx.Single
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription
import velrato.android.activity_core.domain.db.activity.ActivityRepository
import velrato.android.common.data.analytics.FirebaseAnalyticsInteractor
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.domain.UserDetails
import velrato.android.virtuagym.domain.db.workoutplan.WorkoutPlanRepository
import velrato.android.virtuagym.presentation.navigation.Navigator
import velrato.android.virtuagym.presentation.screen.workout.history.model.WorkoutHistoryItem
import velrato.android.virtuagym.pro.base54.R
import javax.inject.Inject

/**
 * The user's scheduled workout plans. Deleting one asks how (a running plan can also just stop from
 * today on) and then for confirmation.
 */
class WorkoutHistoryPresenter @Inject constructor(
    private val repository: WorkoutPlanRepository,
    private val activityRepository: ActivityRepository,
    private val userDetails: UserDetails,
    private val navigator: Navigator,
    val analyticsInteractor: FirebaseAnalyticsInteractor
) {

    /**
     * Each load adds its subscription here.
     */
    val subscriptionHandler = CompositeSubscription()

    private lateinit var view: WorkoutHistoryView
    private var itemToDelete: WorkoutHistoryItem? = null
    /**
     * String resource ids, in the order the dialog shows them; onOptionSelected indexes into this
     * list, so the two orders must match.
     */
    private var options: List<Int> = emptyList()
    private var selectedOption: Int? = null

    fun attachView(view: WorkoutHistoryView) {
        this.view = view
    }

    fun onViewResumed() {
        loadItems()
    }

    private fun loadItems() {
        subscriptionHandler.add(Single.fromCallable { repository.findAll() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { items ->
                view.showItems(items)
                // showItems runs even for an empty result; only after it are the list and the
                // empty state toggled.
                if (items.isEmpty()) {
                    view.hideList()
                    view.showNoContent()
                } else {
                    view.hideNoContent()
                    view.showList()
                }
            })
    }

    /** Workouts are created or picked in the workout browser, to start today. */
    fun onAddWorkoutClicked() {
        navigator.startWorkoutFlow(Timestamp.now(), null)
    }

    fun onItemDeleteClicked(item: WorkoutHistoryItem) {
        itemToDelete = item
        val today = Timestamp.now()
        // Running means started before today and ending today or later. Example: a plan from
        // yesterday to next week offers stop and delete; a plan starting today, or one that ended
        // yesterday, offers only delete.
        val isRunning = item.startDate.isBefore(today.startOfDay()) && !item.endDate.endOfDay().isBefore(today)
        options = if (isRunning) {
            listOf(R.string.workout_history_option_stop, R.string.workout_history_option_delete)
        } else {
            listOf(R.string.workout_history_option_delete)
        }
        view.showOptionsDialog(options)
    }

    fun onOptionSelected(index: Int) {
        // The index must lie within options; an index out of range throws.
        selectedOption = options[index]
        view.showDeleteConfirmation()
    }

    fun onConfirmationDialogOkClicked() {
        // Nothing happens if no item was chosen, or once the item has been handled.
        val item = itemToDelete ?: return
        // These repository calls run on the calling thread, unlike the load in loadItems.
        val userId = userDetails.getUserId()
        if (selectedOption == R.string.workout_history_option_stop) {
            // Stopping cuts the plan at the start of today. deletePlan gets that time, and the
            // plan's end is set one millisecond earlier, the last millisecond of yesterday.
            val today = Timestamp.now().startOfDay()
            activityRepository.deletePlan(userId, item.planInstanceId, today)
            repository.end(item.planInstanceId, Timestamp(today.millis - 1))
        } else {
            // Deleting passes no cut-off and removes the plan instance itself.
            activityRepository.deletePlan(userId, item.planInstanceId, null)
            repository.delete(item.planInstanceId)
        }
        // Cleared so a repeated OK does nothing; the list then reloads.
        itemToDelete = null
        loadItems()
    }

    interface WorkoutHistoryView {
        fun showOptionsDialog(optionsToShowIds: List<Int>)
        fun showDeleteConfirmation()
        fun showNoContent()
        fun hideNoContent()
        fun showItems(items: List<WorkoutHistoryItem>)
        fun hideList()
        fun showList()
    }
}
