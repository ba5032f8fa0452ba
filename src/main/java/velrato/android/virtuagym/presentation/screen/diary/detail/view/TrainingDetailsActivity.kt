/*
 * Drives one diary screen that lists the activities of a plan day, a set of single activities or
 * external activities, and lets the user mark them done, edit them, reorder or select them, delete
 * the training and record heart rate. The class acts as the presenter's view and as the listener
 * for every list row, checkbox, drag and button callback, and forwards nearly all decisions to the
 * injected presenter. Screen inputs live in the launching intent's extras: getters read them on
 * every access, setters write them back, and instance-state saving copies them both ways. onCreate
 * must finish injecting, wiring views and building the adapter before presenter.view is set.
 * onResume loads data and registers subscriptions, and onPause clears them. Select and reorder
 * modes are tracked by flags that setActionMode and resetActionMode flip and that the options-menu
 * callbacks read back after invalidateOptionsMenu.
 */
package velrato.android.virtuagym.presentation.screen.diary.detail.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.util.Pair
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import velrato.android.activity_core.domain.db.activity.operation.DeleteActivitiesByRemoteActivityIdAndPlanDayInFuture
import velrato.android.activity_core.domain.model.activity.set.SetType
import velrato.android.activity_core.domain.model.activity.set.StrengthSet
import velrato.android.activity_core.domain.model.activityeditabledata.ActivityEditableData
import velrato.android.common.data.analytics.AnalyticsParameterBuilder
import velrato.android.common.data.analytics.AnalyticsParameterEvent
import velrato.android.common.data.analytics.AnalyticsScreen
import velrato.android.common.data.analytics.FirebaseAnalyticsInteractor
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.data.unit.Weight
import velrato.android.common.domain.UserDetails
import velrato.android.common.domain.branding.AccentColor
import velrato.android.common.domain.branding.PrimaryColor
import velrato.android.common.domain.branding.PrimaryDarkColor
import velrato.android.common.domain.conversion.DateFormatter
import velrato.android.common.domain.conversion.DimensionConverter
import velrato.android.common.extensions.*
import velrato.android.common.presentation.adapter.ListItem
import velrato.android.common.presentation.base.BaseActivity
import velrato.android.common.presentation.image.loader.ImageLoader
import velrato.android.common.presentation.image.loader.ImageQualityPath
import velrato.android.common.presentation.navigation.ActivityTransition
import velrato.android.common.presentation.widget.button.BrandAwareRaisedButton
import velrato.android.common.presentation.widget.button.BrandAwareRoundedButton
import velrato.android.common.presentation.widget.checkbox.BrandAwareCheckBox
import velrato.android.common.presentation.widget.confirmation.view.ConfirmationView
import velrato.android.common.presentation.widget.dialog.DialogFactory
import velrato.android.common.presentation.widget.dialog.base.OkCancelDialog
import velrato.android.common.presentation.widget.dialog.bluetooth.RequestBluetoothEnabledDialog
import velrato.android.common.presentation.widget.dialog.base.PromptDialog
import velrato.android.common.presentation.widget.fab.BrandAwareFab
import velrato.android.common.presentation.widget.loader.BrandAwareLoader
import velrato.android.common.presentation.widget.menu.BottomMenu
import velrato.android.common.presentation.widget.nocontent.NoContentView
import velrato.android.common.presentation.widget.recyclerview.moveable.MovableItemTouchHelperCallback
import velrato.android.common.presentation.widget.recyclerviewdecoration.TrainingDetailsItemDecoration
import velrato.android.common.presentation.widget.statuslabel.StatusLabelWidget
import velrato.android.common.presentation.widget.swiperefreshlayout.BrandAwareSwipeRefreshLayout
import velrato.android.common.presentation.widget.text.CustomTypefaceSpan
import velrato.android.features.heartrate.presentation.widget.heartratebox.HeartRateBoxView
import velrato.android.features.neohealth.presentation.deviceconnection.DeviceConnectionBottomSheetFragment
import velrato.android.logging.Logger
import velrato.android.ui.activity.presentation.screen.activity.browser.view.ActivityBrowserResult
import velrato.android.ui.activity.presentation.screen.activity.diary.day.model.ActivityDiaryDayItem
import velrato.android.ui.activity.presentation.screen.activity.diary.day.view.list.ActivityDiaryDayLinkedActivitiesListeners
import velrato.android.ui.activity.presentation.screen.activity.diary.day.view.list.TrainingDetailsActivityItemViewHolderBuilder
import velrato.android.ui.activity.presentation.screen.activity.diary.day.view.list.TrainingDetailsAdapter
import velrato.android.ui.activity.presentation.screen.activity.diary.day.view.list.TrainingDetailsListItemDragTouchHelperCallback
import velrato.android.ui.activity.presentation.screen.activity.diary.day.view.list.TrainingDetailsListItemSwipeTouchHelperCallback
import velrato.android.ui.activity.presentation.screen.activity.editor.presenter.ActivityEditorPresenter
import velrato.android.ui.activity.presentation.widget.activity.listitem.ActivityActionModeViewHolder
import velrato.android.ui.activity.presentation.widget.activity.listitem.ActivityDiaryDayItemAnimator
import velrato.android.ui.activity.presentation.widget.activity.listitem.ActivityListItem
import velrato.android.ui.activity.presentation.widget.activity.listitem.ActivityListItemViewHolderBuilder
import velrato.android.ui.activity.presentation.widget.activity.listitem.button.TrainingDetailsButtonDelegateAdapter
import velrato.android.ui.activity.presentation.widget.activity.listitem.linked.CanSelectLinkedActivitiesItemViewHolder
import velrato.android.ui.activity.presentation.widget.activity.listitem.linked.LinkedActivitiesDiaryDayListItem
import velrato.android.ui.activity.presentation.widget.activity.listitem.linked.LinkedActivitiesItemViewHolder
import velrato.android.ui.activity.presentation.widget.activity.listitem.linked.LinkedActivitiesListItem
import velrato.android.ui.activity.presentation.widget.monthcalendar.MonthCalendarBottomSheetFragment
import velrato.android.virtuagym.data.injection.Injector
import velrato.android.virtuagym.domain.sync.worker.FitnessSyncWorkerType
import velrato.android.virtuagym.presentation.navigation.Navigator
import velrato.android.virtuagym.presentation.screen.activity.browser.view.ActivityBrowserActivity
import velrato.android.virtuagym.presentation.screen.activity.editor.view.ActivityEditorActivity
import velrato.android.virtuagym.presentation.screen.activity.player.view.ActivityPlayerActivity
import velrato.android.virtuagym.presentation.screen.diary.detail.ActivityDiaryDayBus
import velrato.android.virtuagym.presentation.screen.diary.detail.model.ActivityDiaryDayFuturePlanDayRemoveInteractor
import velrato.android.virtuagym.presentation.screen.diary.detail.model.DeleteTrainingOption
import velrato.android.virtuagym.presentation.screen.diary.detail.model.NeoHealthHeartRateInteractor
import velrato.android.virtuagym.presentation.screen.diary.detail.presenter.TrainingDetailsPresenter
import velrato.android.virtuagym.presentation.screen.diary.overview.model.DiarySingleActivitiesItem
import velrato.android.virtuagym.presentation.screen.diary.overview.model.DiaryWorkoutItem
import velrato.android.virtuagym.presentation.screen.training.summary.view.TrainingSummaryActivity
import velrato.android.virtuagym.presentation.widget.appbar.AppBarRatioLayout
import velrato.android.virtuagym.presentation.widget.confirmationbottomsheet.BottomSheetConfirmationFragment
import velrato.android.virtuagym.presentation.widget.headerimageview.DimensionRatio
import velrato.android.virtuagym.pro.base54.R
import kotlinx.coroutines.launch
import rx.Single
import rx.functions.Action1
import java.io.Serializable
import java.util.Locale
import javax.inject.Inject

class TrainingDetailsActivity : BaseActivity(), TrainingDetailsPresenter.View, MovableItemTouchHelperCallback.Listener, ActivityListItemViewHolderBuilder.OnItemClickedListener, TrainingDetailsActivityItemViewHolderBuilder.OnLongClickedListener, TrainingDetailsActivityItemViewHolderBuilder.OnThumbnailClickedListener, ActivityActionModeViewHolder.OnDragListener, TrainingDetailsActivityItemViewHolderBuilder.OnAdvanceStateClickedListener, ActivityListItemViewHolderBuilder.OnCheckBoxChangedListener, LinkedActivitiesItemViewHolder.OnItemClickedListener, CanSelectLinkedActivitiesItemViewHolder.OnCheckBoxChangedListener, ActivityDiaryDayLinkedActivitiesListeners.OnThumbnailClickedListener, ActivityDiaryDayLinkedActivitiesListeners.OnLongClickedListener, TrainingDetailsButtonDelegateAdapter.OnTrainingDetailsButtonClickedListener {
    /**
     * The public keys are the extras callers may put on the launch intent, and the private keys
     * are read only by this class. Each request code picks a branch in onActivityResult, so two
     * codes must not share a value, or the later branch could never be reached.
     */
    companion object {
        const val EXTRA_AMOUNT_OF_NEW_ACTIVITIES: String = "extra_amount_of_new_activities"
        const val EXTRA_DIARY_WORKOUT_ITEM: String = "extra_diary_workout_item"
        const val EXTRA_DISPLAY_STATE: String = "extra_display_state"
        const val EXTRA_DIARY_SINGLE_ACTIVITIES_ITEM: String = "extra_diary_single_activities_item"
        private const val EXTRA_PLAN_INSTANCE_LOCAL_ID = "extra_plan_instance_local_id"
        private const val EXTRA_PLAN_INSTANCE_REMOTE_ID = "extra_plan_instance_remote_id"
        private const val EXTRA_TIMESTAMP = "extra_timestamp"
        private const val QR_SCANNER_REQUEST_CODE: Int = 5
        private const val ACTIVITY_EDITOR_REQUEST_CODE: Int = 29
        private const val EXERCISE_BROWSER_REQUEST_CODE: Int = 31
        private const val STRENGTH_LOGGER_REQUEST_CODE: Int = 32
        private const val PLAYER_REQUEST_CODE: Int = 37
    }

    @Inject
    lateinit var dateFormatter: DateFormatter
    @Inject
    lateinit var dialogFactory: DialogFactory
    @Inject
    lateinit var dimensionConverter: DimensionConverter
    @Inject
    lateinit var imageLoader: ImageLoader
    @Inject
    lateinit var userDetails: UserDetails
    @Inject
    lateinit var accentColor: AccentColor
    @Inject
    lateinit var primaryColor: PrimaryColor
    @Inject
    lateinit var primaryDarkColor: PrimaryDarkColor
    @Inject
    lateinit var analyticsInteractor: FirebaseAnalyticsInteractor

    /**
     * Assigned in onCreate once the item view holder builder and the linked-activities listeners
     * exist. Any view callback that reaches it earlier, such as setItems, would hit an
     * uninitialized lateinit.
     */
    lateinit var adapter: TrainingDetailsAdapter
    /**
     * The presenter gets this activity as its view only on the last line of onCreate, and many
     * callbacks here go back through presenter.view.
     */
    @Inject
    lateinit var presenter: TrainingDetailsPresenter

    @Inject
    lateinit var navigator: Navigator

    /**
     * Only one of these two is true at a time. setActionMode sets one of them and resetActionMode
     * clears both, and onCreateOptionsMenu reads them to pick the done menu, the cancel menu or
     * the normal menu.
     */
    var reorderMode: Boolean = false
    var selectMode: Boolean = false
    /**
     * onPrepareOptionsMenu reads these two flags to show or hide the select-activities and
     * delete-training items. Each setter pairs its change with invalidateOptionsMenu so the menu
     * is rebuilt.
     */
    var selectActivitiesEnabled: Boolean = false
    var deleteTrainingEnabled: Boolean = false
    /**
     * While the empty state is shown, onCreateOptionsMenu inflates no training menu at all.
     */
    var noContentShown: Boolean = false
    /**
     * This is the last choice in thumbId. setPlanThumbId writes it, so a thumb survives even when
     * the intent has neither a workout item nor a single-activities item.
     */
    var fallbackThumbId: String? = null
    /**
     * Built when the activity is constructed, with this activity passed to the drag callback.
     * onCreate attaches it to the list, and startDrag uses it when a row's drag handle starts a
     * drag.
     */
    val dragItemTouchHelper: ItemTouchHelper = ItemTouchHelper(
        TrainingDetailsListItemDragTouchHelperCallback(this)
    )
    /**
     * The app bar offset listener scales the fabs with scrolling only while this is true.
     * setActionMode clears it before it shrinks the fabs to zero. resetActionMode sets it again
     * only after the fab animation ends, so the listener does not overwrite the running animation.
     */
    var defaultActionMode: Boolean = true
    /**
     * Each bottom sheet is a single instance used for every showing. The show methods replace its
     * listener or content each time, so an earlier callback never outlives the next showing.
     */
    var heartRateSheet: DeviceConnectionBottomSheetFragment = DeviceConnectionBottomSheetFragment()
    var confirmationSheet: BottomSheetConfirmationFragment = BottomSheetConfirmationFragment()

    /**
     * Read from the intent on every access, so writes from setDiaryWorkoutItem and setPlanThumbId
     * are seen at once. The safe cast returns null when the extra is missing or has another type.
     */
    override val diaryWorkoutItem: DiaryWorkoutItem?
        get() = intent.getSerializableExtra(EXTRA_DIARY_WORKOUT_ITEM) as? DiaryWorkoutItem

    /**
     * Gives the formatted date with its first letter upper-cased, then a space and the activities
     * string lower-cased with the default locale.
     */
    override val dateSubtitle: String
        get() {
            val timestamp: Timestamp = selectedTimestamp
            val date: String = dateFormatter.getDate(DateFormatter.DateFormat._THURSDAY, timestamp).toFirstUpperCase()
            val entityName: String = resources.getString(R.string.activities).lowercase(Locale.getDefault())
            return "$date $entityName"
        }

    /**
     * A title appears only in PLAN state with a workout item present, and every other case gives
     * an empty string. dayIndex is zero-based, so dayIndex 2 with plan day name "Legs" gives the
     * capitalised day string, then " 3: Legs". An empty or null name leaves just the day and its
     * number.
     */
    override fun getPlanDayTitle(): String {
        val item: DiaryWorkoutItem? = diaryWorkoutItem

        val title: String? = if (item != null) {
            if (state == TrainingDetailsPresenter.DisplayState.PLAN) {
                val day: String = resources.getString(R.string.day).toFirstUpperCase()
                var result: String = "$day ${item.dayIndex + 1}"

                val planDayName: String? = item.planDayName
                if (!planDayName.isNullOrEmpty()) {
                    result += ": ${item.planDayName}"
                }

                result
            } else {
                ""
            }
        } else {
            ""
        }

        return title.orEmpty()
    }

    /**
     * Gives 0 when the extra is absent. planInstanceIds treats only values above 0 as a real local
     * id.
     */
    override val planInstanceLocalId: Long
        get() = intent.getLongExtra(EXTRA_PLAN_INSTANCE_LOCAL_ID, 0)

    override val planInstanceRemoteId: Long
        get() = intent.getLongExtra(EXTRA_PLAN_INSTANCE_REMOTE_ID, 0)

    /**
     * Callers must put EXTRA_DISPLAY_STATE on the intent, because the cast here is to a non-null
     * type. getPlanDayTitle, the app bar ratio in onCreate, onCreateOptionsMenu and the analytics
     * call in onResume all depend on it.
     */
    override val state: TrainingDetailsPresenter.DisplayState
        get() = intent.getSerializableExtra(EXTRA_DISPLAY_STATE) as TrainingDetailsPresenter.DisplayState

    override val newActivitiesAmount: Int
        get() = intent.getIntExtra(EXTRA_AMOUNT_OF_NEW_ACTIVITIES, 0)

    val singleActivitiesItem: DiarySingleActivitiesItem?
        get() = intent.getSerializableExtra(EXTRA_DIARY_SINGLE_ACTIVITIES_ITEM) as? DiarySingleActivitiesItem

    /**
     * Gives 0 when no workout item is present, which is the same as the first plan day.
     */
    override val dayIndex: Int
        get() = diaryWorkoutItem?.dayIndex ?: 0

    /**
     * Picks the ids in this order: first the workout item, then the explicit id extras when the
     * local id is positive, otherwise (0, 0). For example, with no item, a local extra of 7 and no
     * remote extra, the result is (7, 0).
     */
    override val planInstanceIds: Pair<Long, Long>
        get() {
            val item: DiaryWorkoutItem? = diaryWorkoutItem
            val localId: Long
            val remoteId: Long

            if (item != null) {
                localId = item.planInstanceLocalId
                remoteId = item.planInstanceRemoteId
            } else if (planInstanceLocalId > 0) {
                localId = planInstanceLocalId
                remoteId = intent.getLongExtra(EXTRA_PLAN_INSTANCE_REMOTE_ID, 0)
            } else {
                localId = 0
                remoteId = 0
            }

            return Pair.create(localId, remoteId)
        }

    override val thumbId: String?
        get() {
            val item: DiaryWorkoutItem? = diaryWorkoutItem

            // Fallback order is the workout item's thumbId, then the single-activities item's
            // thumbId, then fallbackThumbId. fallbackThumbId is set in setPlanThumbId and may still be
            // null.
            return (item?.thumbId)
                ?: singleActivitiesItem?.thumbId ?: fallbackThumbId
        }

    /**
     * When no timestamp extra exists, each read makes a new Timestamp.now(), so separate reads can
     * give slightly different instants.
     */
    override val selectedTimestamp: Timestamp
        get() = intent.getSerializableExtra(EXTRA_TIMESTAMP) as Timestamp? ?: Timestamp.now()

    /**
     * Stored in the intent instead of a field, so later reads of diaryWorkoutItem,
     * finishWithResult and onSaveInstanceState all see the new item.
     */
    override fun setDiaryWorkoutItem(item: DiaryWorkoutItem?) {
        intent.putExtra(EXTRA_DIARY_WORKOUT_ITEM, item)
    }

    override fun showInfoDialog(message: Int) {
        dialogFactory.createMessageDialog(message).show()
    }

    /**
     * The strings keep the order of the resource ids. The index the user picks goes straight to
     * presenter.chooseDeleteOption, so the list must be in the same order as
     * presenter.deleteTrainingOptions, which onOptionsItemSelected builds.
     */
    override fun showDeleteOptions(options: List<Int>) {
        val optionsStrings: MutableList<String> = ArrayList()

        for (resId: Int in options) {
            optionsStrings.add(resources.getString(resId))
        }

        val dialog: Dialog = dialogFactory.createListDialog(
            optionsStrings,
            { which: Int -> presenter.chooseDeleteOption(which) },
            resources.getString(R.string.delete_workout_plan)
        )
        dialog.show()
    }

    /**
     * The OK branch depends on the option the presenter last stored. Each delete runs in a
     * coroutine on the presenter's scope, and the dialog is dismissed at once without waiting for
     * the delete to finish.
     */
    override fun showDeleteConfirmation(message: Int) {
        val dialog: PromptDialog = dialogFactory.createPromptDialog(null, message, R.string.dialog_button_ok)

        dialog.listener = object : OkCancelDialog.Listener {
            override fun onCancelClicked(dialog: Dialog?) {
                dialog?.dismiss()
            }

            override fun onOkClicked(dialog: Dialog?) {
                when (presenter.selectedDeleteTrainingOption) {
                    DeleteTrainingOption.DELETE_ALL_DAYS -> {
                        presenter.coroutineScope.launch {
                            presenter.deletePlanFromAllDays()
                        }
                    }
                    DeleteTrainingOption.DELETE_THIS_DAY_AND_FUTURE_DAYS -> {
                        // The day-and-future option starts at the day this screen shows, while the
                        // today option below starts at the beginning of the current day whatever
                        // day is shown.
                        val timestamp: Timestamp = presenter.view.selectedTimestamp
                        presenter.coroutineScope.launch {
                            presenter.deletePlanFromDayAndFuture(timestamp)
                        }
                    }
                    DeleteTrainingOption.DELETE_TODAY_AND_FUTURE_DAYS -> {
                        val timestamp: Timestamp = Timestamp.now().startOfDay()
                        presenter.coroutineScope.launch {
                            presenter.deletePlanFromDayAndFuture(timestamp)
                        }
                    }
                    else -> {
                        // Options without their own branch, such as deleting only this day, first
                        // select every item and then go through the same confirm-delete path as a
                        // manual selection.
                        presenter.selectAll()
                        presenter.coroutineScope.launch {
                            presenter.onConfirmDeleteOkClicked()
                        }
                    }
                }

                dialog?.dismiss()
            }
        }
        dialog.show()
    }

    override fun showUnableToDeleteDialog() {
        dialogFactory.createMessageDialog(
            getString(R.string.dialog_unable_to_delete_activities_title),
            getString(R.string.dialog_unable_to_delete_activities_message)
        ).show()
    }

    /**
     * Looked up again on each access rather than cached.
     */
    override val bottomMenu: BottomMenu
        get() = findViewById<BottomMenu>(R.id.bottom_menu)

    override fun showSelectActivitiesMenu() {
        selectActivitiesEnabled = true
        invalidateOptionsMenu()
    }

    /**
     * With exactly two names the message names both. Otherwise it names the first one and passes
     * the list size as the plural quantity and the number of remaining names as an argument. For
     * example, three names give quantity 3 with the first name and 2.
     */
    override fun showDeleteFutureDayDialog(removedActivitiesNames: List<String>) {
        val nAdditionalActivities = removedActivitiesNames.size
        val message: String = if (nAdditionalActivities == 2) {
            val activity1 = removedActivitiesNames[0]
            val activity2 = removedActivitiesNames[1]

            resources.getString(R.string.dialog_also_delete_two_activities_future_day, activity1, activity2)
        } else {
            val activity = removedActivitiesNames[0]
            val nLessActivities = nAdditionalActivities - 1

            resources.getQuantityString(
                R.plurals.dialog_also_delete_activity_future_day,
                nAdditionalActivities,
                activity,
                nLessActivities
            )
        }

        val dialog: PromptDialog = dialogFactory.createPromptDialog(null, message, R.string.yes)
        dialog.cancelButtonText = resources.getString(R.string.no)
        dialog.okButtonText = resources.getString(R.string.yes)

        dialog.listener = object : OkCancelDialog.Listener {
            override fun onCancelClicked(dialog: Dialog?) {
                dialog?.dismiss()
            }

            // Builds one Single that ends in either a deleted count or an error, and then hands
            // both outcomes to the presenter. That way the missing-state case, the superset case
            // and the real delete all share one reporting path.
            override fun onOkClicked(dialog: Dialog?) {
                val interactor: ActivityDiaryDayFuturePlanDayRemoveInteractor = presenter.futurePlanDayRemoveInteractor
                val removalState: ActivityDiaryDayFuturePlanDayRemoveInteractor.RemovalState? = interactor.removalState

                val single: Single<Int>
                if (removalState != null) {
                    // True when any activity in the removal state belongs to a superset, and in
                    // that case the delete is replaced by an error.
                    val hasSupersets = removalState.activities.firstOrNull { it.isInSuperset } != null

                    if (hasSupersets) {
                        single = Single.error(
                            ActivityDiaryDayFuturePlanDayRemoveInteractor.UnsupportedActionRemoveFutureSupersetsException()
                        )
                    } else {
                        // The delete operation gets the activity definition remote ids plus the
                        // plan day and plan instance ids that the removal state carries.
                        val operation: DeleteActivitiesByRemoteActivityIdAndPlanDayInFuture = DeleteActivitiesByRemoteActivityIdAndPlanDayInFuture(
                            removalState.activityDefinitionRemoteIds,
                            removalState.dayIndex,
                            removalState.planInstanceLocalId,
                            removalState.planInstanceRemoteId,
                            removalState.day
                        )
                        single = operation.execute()
                    }
                } else {
                    // The interactor's removal state has to be prepared before this dialog's OK is
                    // pressed. Without it, the flow ends in RemovalStateNotCreated.
                    Logger.log("RemovalState not created -> call askToRemoveSimilarActivitiesFromFuturePlanDays first")
                    single = Single.error(
                        ActivityDiaryDayFuturePlanDayRemoveInteractor.RemovalStateNotCreated()
                    )
                }

                // The subscription goes into presenter.subscriptions, so onPause's clear drops it
                // if the screen pauses before the result arrives.
                presenter.subscriptions.add(
                    single.applySchedulers()
                        .subscribe({ nDeleted: Int ->
                            presenter.onRemoveSuccess(nDeleted)
                        }, { e: Throwable ->
                            presenter.onRemoveError(e)
                        })
                )
                dialog?.dismiss()
            }
        }

        dialog.show()
    }

    /**
     * nDays both picks the plural form and fills its number argument.
     */
    override fun showAlsoAddToFutureDialog(nDays: Int) {
        val dialog: PromptDialog = dialogFactory.createPromptDialog(
            null, resources.getQuantityString(R.plurals.dialog_also_plan_activity_future_day, nDays, nDays), R.string.yes
        )

        dialog.listener = object : OkCancelDialog.Listener {
            override fun onCancelClicked(dialog: Dialog?) {
                dialog?.dismiss()
            }

            override fun onOkClicked(dialog: Dialog?) {
                presenter.onAlsoAddToFutureDialogOkClicked()

                dialog?.dismiss()
            }
        }

        dialog.cancelButtonText = resources.getString(R.string.no)
        dialog.okButtonText = resources.getString(R.string.yes)
        dialog.show()
    }

    /**
     * The edited data comes back through onActivityResult under ACTIVITY_EDITOR_REQUEST_CODE,
     * which saves it and reloads the list.
     */
    override fun openActivityEditor(selectedInputFieldType: ActivityEditorPresenter.InputFieldType, activityPosition: Int, activityEditableData: ActivityEditableData) {
        val intent: Intent = ActivityEditorActivity.createIntent(this, selectedInputFieldType, activityPosition, activityEditableData)
        startActivityForResult(intent, ACTIVITY_EDITOR_REQUEST_CODE)
    }

    /**
     * Calls super.finish directly, because the overridden finish sends its default case back here
     * and would otherwise call itself again without end.
     */
    override fun closeScreen() {
        super.finish()
        overridePendingTransition(R.anim.push_in_from_background_right, R.anim.push_out_to_right)
    }

    /**
     * Replaces the adapter's list as a whole and rebinds every row, with no per-item animation.
     */
    override fun setItems(items: MutableList<ListItem>) {
        adapter.items = items
        adapter.notifyDataSetChanged()
    }

    /**
     * Only tells the adapter that rows moved. The adapter's list is not changed here.
     */
    override fun onItemMoved(fromPosition: Int, toPosition: Int) {
        adapter.notifyItemMoved(fromPosition, toPosition)
    }

    /**
     * Also used as the swipe action set up in onCreate. It does nothing in select mode or for
     * items that cannot be marked, and otherwise flips the done state. Only the marking-done path
     * records the "thumb" tracking event, and both paths reload the list when they succeed.
     */
    override fun onThumbnailClicked(item: ActivityDiaryDayItem) {
        if (!presenter.isSelectModeActive() && item.canMarkAsDone()) {
            if (item.isDone) {
                presenter.itemInteractor.markAsUndone(item).subscribeOnSuccess(presenter.subscriptions) {
                    presenter.loadData(false)
                }
            } else {
                presenter.trackActivityDone("thumb")
                presenter.itemInteractor.markAsDone(item).subscribeOnSuccess(presenter.subscriptions) {
                    presenter.loadData(false)
                }
            }
        }
    }

    /**
     * In select mode a tap flips the selection. Deselecting calls onSelectionChanged explicitly,
     * while selecting goes through selectItem. Outside select mode a tap opens the activity.
     */
    override fun onItemClicked(item: ActivityListItem) {
        val activityItem: ActivityDiaryDayItem = item as ActivityDiaryDayItem

        presenter.apply {
            if (isSelectModeActive()) {
                if (activityItem.isSelected) {
                    itemInteractor.selection.deselect(activityItem)
                    onSelectionChanged()
                } else {
                    selectItem(activityItem)
                }
            } else {
                openActivity(activityItem, false)
            }
        }
    }

    /**
     * Selects the pressed item before switching to SELECT mode, so the selection already holds it
     * when the adapter redraws.
     */
    override fun onLongClicked(item: ActivityDiaryDayItem) {
        presenter.apply {
            selectItem(item)
            view.setActionMode(ActivityDiaryDayItem.ActionMode.SELECT)
        }
    }

    /**
     * Only ActivityDiaryDayItem rows are expected here, because the cast has no fallback.
     */
    override fun onCheckBoxChanged(item: ActivityListItem, isChecked: Boolean) {
        val activityItem: ActivityDiaryDayItem = item as ActivityDiaryDayItem

        presenter.apply {
            if (isChecked) {
                selectItem(activityItem)
            } else {
                itemInteractor.selection.deselect(activityItem)
                onSelectionChanged()
            }
        }
    }

    override fun onAdvanceStateClicked() {
        presenter.onPlayClicked()
    }

    override fun onTrainingDetailsButtonClicked() {
        presenter.view.openDiaryDay()
    }

    /**
     * For sets and rests the position is the index of the set being edited. The single-value
     * fields below always pass 0.
     */
    override fun editSet(item: ActivityDiaryDayItem, position: Int) {
        presenter.editActivity(ActivityEditorPresenter.InputFieldType.SET, position, item.editableData)
    }

    override fun editRestAt(item: ActivityDiaryDayItem, position: Int) {
        presenter.editActivity(ActivityEditorPresenter.InputFieldType.REST, position, item.editableData)
    }

    override fun editRest(item: ActivityDiaryDayItem) {
        presenter.editActivity(ActivityEditorPresenter.InputFieldType.REST, 0, item.editableData)
    }

    override fun editDuration(item: ActivityDiaryDayItem) {
        presenter.editActivity(ActivityEditorPresenter.InputFieldType.DURATION, 0, item.editableData)
    }

    override fun editDistance(item: ActivityDiaryDayItem) {
        presenter.editActivity(ActivityEditorPresenter.InputFieldType.DISTANCE, 0, item.editableData)
    }

    override fun editSpeed(item: ActivityDiaryDayItem) {
        presenter.editActivity(ActivityEditorPresenter.InputFieldType.SPEED, 0, item.editableData)
    }

    /**
     * Opens the editor on a copy with one more set. The new set duplicates the last set, or uses
     * fixed defaults with zero weight in the user's unit when there are no sets. The original
     * editable data keeps its own list, because the sets are copied into a new one.
     */
    override fun addSetToActivity(item: ActivityDiaryDayItem) {
        val editableData: ActivityEditableData = item.editableData
        val lastSet: StrengthSet? = editableData.sets.lastOrNull()

        val newSet: StrengthSet = (lastSet?.duplicate()) ?: StrengthSet(
            12,
            Weight(0f, presenter.userDetails.weightUnit),
            SetType.REPS,
            30
        )

        val sets: MutableList<StrengthSet> = ArrayList()
        sets.addAll(editableData.sets)

        sets.add(newSet)

        // This is the index of the set just added. For example, three existing sets put the new
        // one at index 3. The list always has at least one entry after the add.
        val newPosition: Int = Math.max(0, sets.size - 1)

        val data: ActivityEditableData = editableData.copy(sets = sets)

        presenter.editActivity(ActivityEditorPresenter.InputFieldType.SET, newPosition, data)
    }

    override fun showFinishButton() {
        findViewById<BrandAwareRoundedButton>(R.id.finish_training_button).visible()
    }

    override fun hideFinishButton() {
        findViewById<BrandAwareRoundedButton>(R.id.finish_training_button).gone()
    }

    /**
     * A new listener is installed on each call because the same sheet instance is reused.
     */
    override fun showDeviceConnectionSheet() {
        heartRateSheet.listener = object : DeviceConnectionBottomSheetFragment.Listener {
            override fun onConnectClicked() {
                presenter.coroutineScope.launch {
                    presenter.connectToHeartRateDeviceWithTimeout()
                }
            }

            override fun onMoreInfoClicked() {
                val link: String = presenter.activity.getString(R.string.neo_health_heart_rate_monitors_url)

                presenter.navigator.openUrl(link)
            }
        }

        heartRateSheet.showBottomSheet(findViewById<FrameLayout>(android.R.id.content))
    }

    /**
     * The tint and click handler are set again on every call. A tap connects at once when heart
     * rate is enabled and either the primary or the secondary device is paired, and otherwise
     * opens the connection sheet.
     */
    override fun showConnectHeartRateDeviceButton() {
        findViewById<FloatingActionButton>(R.id.heart_rate_fab).imageTintList = ColorStateList.valueOf(accentColor.getColor())

        findViewById<FloatingActionButton>(R.id.heart_rate_fab).onClick {
            val interactor: NeoHealthHeartRateInteractor = presenter.heartRateInteractor

            if (interactor.isEnabled() && (interactor.getPrimaryDevice().isPaired() || interactor.getSecondaryDevice().isPaired())) {
                presenter.coroutineScope.launch {
                    presenter.connectToHeartRateDeviceWithTimeout()
                }
            } else {
                presenter.view.showDeviceConnectionSheet()
            }
        }

        findViewById<FloatingActionButton>(R.id.heart_rate_fab).show()
    }

    /**
     * Swaps the select header and the heart rate fab for the heart rate box and its bottom spacer,
     * and passes the maximum heart rate on.
     */
    override fun showHeartRateSearching(maxHeartRate: Int) {
        findViewById<ConstraintLayout>(R.id.list_header_select).gone()
        findViewById<FloatingActionButton>(R.id.heart_rate_fab).gone()
        findViewById<HeartRateBoxView>(R.id.heart_rate_box).visible()
        findViewById<HeartRateBoxView>(R.id.heart_rate_box).setMaxHeartRate(maxHeartRate)
        findViewById<View>(R.id.list_header_heart_rate_button_bottom_spacer).visible()

        // Inside this block every findViewById and context call resolves on the box itself, so the
        // lookups stay within it. The block stops early while the loader is already visible, so
        // repeated calls during one search do not reset the box.
        findViewById<HeartRateBoxView>(R.id.heart_rate_box).apply {
            if (findViewById<BrandAwareLoader>(R.id.heart_rate_connection_loader).visibility == View.VISIBLE) {
                return@apply
            }

            findViewById<AppCompatImageView>(R.id.heart_rate_icon).gone()
            findViewById<AppCompatTextView>(R.id.heart_rate_text_value).gone()
            findViewById<BrandAwareRoundedButton>(R.id.heart_rate_record_button).gone()
            findViewById<ConstraintLayout>(R.id.heart_rate_indicators).gone()
            findViewById<ConstraintLayout>(R.id.card_content).background = ContextCompat.getDrawable(
                context,
                R.drawable.heart_rate_box_outlined
            )

            findViewById<BrandAwareLoader>(R.id.heart_rate_connection_loader).visible()
            findViewById<TextView>(R.id.heart_rate_device_name).visible()
            findViewById<TextView>(R.id.heart_rate_device_name).text = context.getString(R.string.heart_rate_searching)
            // The icon is shrunk to 24dp and the value text is set to the title size while
            // searching. The recording state later enlarges both.
            findViewById<AppCompatImageView>(R.id.heart_rate_icon).apply {
                val layoutParams: ViewGroup.LayoutParams = layoutParams
                layoutParams.height = 24.dpToPx(context)
                layoutParams.width = 24.dpToPx(context)

                setLayoutParams(layoutParams)
            }
            findViewById<AppCompatTextView>(R.id.heart_rate_text_value).apply {
                setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    context.resources.getDimensionPixelSize(R.dimen.text_title)
                        .toFloat()
                )
            }

            // Here this is the heart rate box, not the activity.
            this.visible()
        }
    }

    /**
     * The layout change runs only once per connection, when the box is visible and its record
     * button is not yet shown. The heart rate value after the block is updated on every call.
     */
    override fun showDeviceConnectedHeaderState(heartRateAverage: Int) {
        findViewById<HeartRateBoxView>(R.id.heart_rate_box).apply {
            // Marks recording on the presenter before starting it. finish checks that flag to ask
            // for a stop confirmation instead of leaving.
            val onRecordClicked: () -> Unit = {
                this@TrainingDetailsActivity.presenter.apply {
                    isRecordingHeartRate = true

                    startHeartRateRecording(heartRateDevice)

                    view.showCancelNavigation()
                }
            }

            // If the box is hidden, no layout change is made, but the heart rate value below is
            // still set.
            if (visibility != View.VISIBLE) {
                return@apply
            }

            if (findViewById<BrandAwareRoundedButton>(R.id.heart_rate_record_button).visibility == View.VISIBLE) {
                return@apply
            }

            findViewById<AppCompatImageView>(R.id.heart_rate_icon).setColorFilter(
                resolveColor(R.color.fg_text_secondary),
                PorterDuff.Mode.SRC_ATOP
            )
            findViewById<AppCompatTextView>(R.id.heart_rate_text_value)
                .setTextColor(resolveColor(R.color.fg_text_secondary))

            expand()

            findViewById<BrandAwareRoundedButton>(R.id.heart_rate_record_button).onClick {
                onRecordClicked()
            }
            findViewById<ConstraintLayout>(R.id.card_content).background = ContextCompat.getDrawable(
                context,
                R.drawable.heart_rate_box_outlined
            )

            findViewById<BrandAwareLoader>(R.id.heart_rate_connection_loader).gone()
            findViewById<TextView>(R.id.heart_rate_device_name).gone()
            findViewById<AppCompatImageView>(R.id.heart_rate_icon).visible()
            findViewById<AppCompatTextView>(R.id.heart_rate_text_value).visible()
            findViewById<BrandAwareRoundedButton>(R.id.heart_rate_record_button).visible()
        }

        findViewById<HeartRateBoxView>(R.id.heart_rate_box).setHeartRate(heartRateAverage)
    }

    /**
     * Switches the box to its recording layout, with a larger value text, a 30dp icon and the
     * filled background. It hides the record button, shows the indicators, and sends taps on the
     * box to the presenter.
     */
    override fun showHeartRateRecordingHeaderState(heartRateAverage: Int) {
        findViewById<HeartRateBoxView>(R.id.heart_rate_box).apply {
            findViewById<AppCompatTextView>(R.id.heart_rate_text_value).apply {
                setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    context.resources.getDimensionPixelSize(R.dimen.text_display1)
                        .toFloat()
                )
            }
            findViewById<AppCompatImageView>(R.id.heart_rate_icon).apply {
                val layoutParams: ViewGroup.LayoutParams = layoutParams
                layoutParams.height = 30.dpToPx(context)
                layoutParams.width = 30.dpToPx(context)

                setLayoutParams(layoutParams)
            }
            findViewById<ConstraintLayout>(R.id.card_content).background = ContextCompat.getDrawable(
                context,
                R.drawable.heart_rate_box_filled
            )
            findViewById<BrandAwareRoundedButton>(R.id.heart_rate_record_button).gone()
            findViewById<ConstraintLayout>(R.id.heart_rate_indicators).visible()
        }

        findViewById<HeartRateBoxView>(R.id.heart_rate_box).setHeartRate(heartRateAverage)

        findViewById<HeartRateBoxView>(R.id.heart_rate_box).onClick {
            presenter.onHeartRateBoxClicked()
        }
    }

    override fun showBluetoothRequest() {
        RequestBluetoothEnabledDialog(this).show()
    }

    /**
     * Builds a two-line label from the button text and the progress subtitle. For example, 3 of 5
     * activities fill the subtitle string with "3/5".
     */
    override fun setFinishButtonProgress(currentActivities: Int, totalActivities: Int) {
        val subTitle: String = resources.getString(
            R.string.training_details_activities_done,
            "$currentActivities/$totalActivities"
        )

        val button: BrandAwareRoundedButton = findViewById<BrandAwareRoundedButton>(R.id.finish_training_button)
        val spannable = SpannableString("${button.buttonText}\n$subTitle")
        // The font lookup result is asserted non-null, so the font resource must exist.
        val font: Typeface = ResourcesCompat.getFont(button.context.applicationContext, R.font.sofia_pro_regular)!!
        // The range starts right after the button text, so it covers the newline and subtitle.
        spannable.setSpan(CustomTypefaceSpan(font), button.buttonText.length, spannable.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        // The size span uses the same range as the font span, so only the subtitle line and its
        // newline get the caption size.
        val textSize: Int = button.context.resources.getDimensionPixelSize(R.dimen.text_caption)
        spannable.setSpan(AbsoluteSizeSpan(textSize), button.buttonText.length, spannable.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        button.text = spannable
        // Only the top and bottom padding change, which makes room for the second line.
        button.setPadding(
            button.paddingLeft,
            button.resources.getDimensionPixelSize(R.dimen.content_spacing),
            button.paddingRight,
            button.resources.getDimensionPixelSize(R.dimen.keyline1_minus_4dp)
        )
    }

    /**
     * When the delay is positive, resetActionMode is posted on the list after that many
     * milliseconds, and otherwise it runs at once. No scroll call is made here.
     */
    override fun scrollListWithDelay(delay: Long) {
        if (delay > 0) {
            findViewById<RecyclerView>(R.id.list).postDelayed({
                resetActionMode()
            }, delay)
        } else {
            resetActionMode()
        }
    }

    /**
     * Leaves select or reorder mode and brings back the default screen: both mode flags are
     * cleared, the menu and select header are restored, the fabs scale back, the bottom menu
     * slides away and the heart rate box expands.
     */
    fun resetActionMode() {
        reorderMode = false
        selectMode = false
        // This undoes what setActionMode turned off: refresh, the up button, the menu, the select
        // header and the fab scale.
        findViewById<BrandAwareSwipeRefreshLayout>(R.id.swipe_refresh).isEnabled = true
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        invalidateOptionsMenu()
        setSelectModeHeader(false)

        // The app bar offset listener stores the latest offset as the play fab's tag. When an
        // offset is known, the fabs animate back to the scale that scroll position calls for
        // before scroll-driven scaling resumes. With no offset yet, scaling resumes at once.
        val appBarOffset: Int? = findViewById<BrandAwareFab>(R.id.play_fab).tag as? Int
        if (appBarOffset != null) {
            animateHeaderFabs(getHeaderFabScale(appBarOffset)) {
                defaultActionMode = true
            }
        } else {
            defaultActionMode = true
        }

        // Slides the bottom menu down by its own height over 200ms, and sets it to gone only when
        // the animation ends.
        findViewById<BottomMenu>(R.id.bottom_menu).animate()
            .translationY(findViewById<BottomMenu>(R.id.bottom_menu).height.toFloat())
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    findViewById<BottomMenu>(R.id.bottom_menu).gone()
                }
            })
            .setDuration(200)
            .setInterpolator(AccelerateInterpolator())
            .start()

        findViewById<HeartRateBoxView>(R.id.heart_rate_box).expand()
        // Passes the currently visible row range to the adapter along with the DEFAULT mode.
        val manager: LinearLayoutManager = findViewById<RecyclerView>(R.id.list).layoutManager as LinearLayoutManager
        val firstVisibleItem: Int = manager.findFirstVisibleItemPosition()
        val lastVisibleItem: Int = manager.findLastVisibleItemPosition()
        adapter.setActionMode(ActivityDiaryDayItem.ActionMode.DEFAULT, firstVisibleItem, lastVisibleItem)
    }

    /**
     * The play fab always animates, but only its end fires onFinished. The heart rate fab animates
     * the same way only while it is visible.
     */
    fun animateHeaderFabs(scale: Float, onFinished: (() -> Unit)?) {
        findViewById<BrandAwareFab>(R.id.play_fab).animate()
            .scaleY(scale)
            .scaleX(scale)
            .setDuration(200)
            .setInterpolator(LinearInterpolator())
            .setStartDelay(0)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    onFinished?.invoke()
                }
            })
            .start()

        if (findViewById<FloatingActionButton>(R.id.heart_rate_fab).visibility == View.VISIBLE) {
            findViewById<FloatingActionButton>(R.id.heart_rate_fab).animate()
                .scaleY(scale)
                .scaleX(scale)
                .setDuration(200)
                .setInterpolator(LinearInterpolator())
                .setStartDelay(0)
                .start()
        }
    }

    // The fabs shrink once the app bar has scrolled past 90% of its range.
    fun getHeaderFabScale(appBarOffset: Int): Float {
        // Example: with a scroll range of 200, the threshold is 180. An offset of 190 gives 1 -
        // 10/20 = 0.5, an offset of 200 gives 0, and anything up to 180 gives 1. A range of 0
        // gives 1 for an offset of 0.
        val threshold: Float = findViewById<AppBarRatioLayout>(R.id.appbar).totalScrollRange * 0.9f
        val offset: Float = appBarOffset.toFloat()
        return if (offset > threshold) {
            Math.max(
                0f,
                1f - (offset - threshold) / (findViewById<AppBarRatioLayout>(R.id.appbar).totalScrollRange - threshold)
            )
        } else {
            1f
        }
    }

    /**
     * Gives null unless the result is RESULT_OK, an intent came back, and its
     * "extra_editable_data" extra really is ActivityEditableData.
     */
    fun getEditableDataFromResult(intent: Intent?, resultCode: Int): ActivityEditableData? {
        var editableData: ActivityEditableData? = null
        if (intent != null && resultCode == RESULT_OK) {
            val serializableExtra: Serializable? = intent.getSerializableExtra("extra_editable_data")
            if (serializableExtra is ActivityEditableData) {
                editableData = serializableExtra
            }
        }
        return editableData
    }

    /**
     * The check state is set 100ms later on the checkbox's own queue. A change of state there also
     * fires the listener from onCreate, which calls presenter.onSelectAllCheckedChanged.
     */
    fun setSelectAllChecked(checked: Boolean) {
        findViewById<BrandAwareCheckBox>(R.id.select_all_checkbox).postDelayed({
            findViewById<BrandAwareCheckBox>(R.id.select_all_checkbox).isChecked = checked
        }, 100)
    }

    /**
     * Turning the header off also unchecks select-all first.
     */
    fun setSelectModeHeader(visible: Boolean) {
        if (!visible) {
            setSelectAllChecked(false)
        }

        val visibility: Int = if (visible) View.VISIBLE else View.GONE
        // The select-all container's visibility changes through a cloned ConstraintSet applied
        // inside a delayed transition, so the header animates over 200ms instead of jumping.
        val constraintSet = ConstraintSet()
        constraintSet.clone(findViewById<ConstraintLayout>(R.id.list_header_select))
        constraintSet.setVisibility(R.id.select_all_action_container, visibility)
        val transition: TransitionSet = AutoTransition()
        transition.setOrdering(TransitionSet.ORDERING_TOGETHER)
        transition.setDuration(200)
        TransitionManager.beginDelayedTransition(findViewById<ConstraintLayout>(R.id.list_header_select), transition)
        constraintSet.applyTo(findViewById<ConstraintLayout>(R.id.list_header_select))

        // When hidden, the label becomes INVISIBLE rather than GONE, so it still keeps its space
        // in the header.
        if (visible) {
            findViewById<TextView>(R.id.select_all_label).visible()
        } else {
            findViewById<TextView>(R.id.select_all_label).invisible()
        }
    }

    override fun showSelectAll() {
        setSelectAllChecked(true)
    }

    override fun hideSelectAll() {
        setSelectAllChecked(false)
    }

    override fun clearActionMode() {
        adapter.clearActionMode()
    }

    /**
     * Sets the drag origin and target to the same row and allows the move. onActivityOrderChanged
     * then updates the target and the allowed flag as the row moves, and onMoveFinished reads
     * them.
     */
    override fun startDrag(holder: RecyclerView.ViewHolder?) {
        if (holder != null) {
            dragItemTouchHelper.startDrag(holder)

            val position: Int = holder.getAdapterPosition()
            presenter.dragFromPosition = position
            presenter.dragToPosition = position
            presenter.isMoveAllowed = true
        }
    }

    /**
     * If the last move the presenter checked was refused, the item goes back from the target to
     * its origin. Otherwise the current order is saved, with nothing to do on success.
     */
    override fun onMoveFinished() {
        if (!presenter.isMoveAllowed) {
            presenter.moveItem(presenter.dragToPosition, presenter.dragFromPosition)
        } else {
            presenter.orderInteractor.saveOrder(presenter.orderedItems).subscribeOnSuccess(presenter.subscriptions) { }
        }
    }

    /**
     * These two setters flip the menu flag and rebuild the menu, and onPrepareOptionsMenu applies
     * the flag.
     */
    override fun disableDeleteTraining() {
        deleteTrainingEnabled = false
        invalidateOptionsMenu()
    }

    override fun enableDeleteTraining() {
        deleteTrainingEnabled = true
        invalidateOptionsMenu()
    }

    override fun openDiaryDay() {
        navigator.openDiaryDay(selectedTimestamp)
    }

    override fun hideSelectActivitiesMenu() {
        selectActivitiesEnabled = false
        invalidateOptionsMenu()
    }

    /**
     * Cancel cancels the dialog, while OK stops the workout through the presenter in a coroutine
     * and dismisses it.
     */
    override fun showStopWorkoutConfirmation() {
        val dialog: PromptDialog = dialogFactory.createYesNoDialog(
            R.string.stop_workout_confirmation_title,
            R.string.stop_workout_confirmation_description,
            R.string.yes,
            R.string.no
        )

        dialog.listener = object : OkCancelDialog.Listener {
            override fun onCancelClicked(dialog: Dialog?) {
                dialog?.cancel()
            }

            override fun onOkClicked(dialog: Dialog?) {
                presenter.coroutineScope.launch {
                    presenter.onStopWorkoutConfirmationOkClicked()
                }
                dialog?.dismiss()
            }
        }
        dialog.show()
    }

    override fun showCancelNavigation() {
        displayCancel(findViewById<Toolbar>(R.id.toolbar))
    }

    /**
     * The summary screen receives the session guid, the image id, the skip-animation flag and the
     * source screen as extras, and opens with a push-in-from-right transition.
     */
    override fun openTrainingSummary(sessionGuid: String, planDayImageId: String, skipAnimation: Boolean, eventSource: AnalyticsScreen) {
        val activity: Activity = navigator.activity
        val intent = Intent(activity, TrainingSummaryActivity::class.java)
        intent.putExtra("extra_session_guid", sessionGuid)
        intent.putExtra("extra_image_id", planDayImageId)
        intent.putExtra("extra_skip_animation", skipAnimation)
        intent.putExtra("extra_source_screen", eventSource)
        navigator.startActivity(intent, ActivityTransition.PUSH_IN_FROM_RIGHT)
    }

    /**
     * Shows the list with the done status label. showActivitiesList below is the same except that
     * it hides the label. Both clear noContentShown and rebuild the menu, so the training menu can
     * come back.
     */
    override fun showActivitiesListWithLabel() {
        findViewById<BrandAwareSwipeRefreshLayout>(R.id.swipe_refresh).visible()
        findViewById<BrandAwareFab>(R.id.play_fab).gone()
        findViewById<FloatingActionButton>(R.id.heart_rate_fab).gone()
        findViewById<StatusLabelWidget>(R.id.activity_list_header_done_label).showStatusLabel()
        findViewById<NoContentView>(R.id.no_content).gone()

        noContentShown = false

        invalidateOptionsMenu()
    }

    override fun showActivitiesList() {
        findViewById<BrandAwareSwipeRefreshLayout>(R.id.swipe_refresh).visible()
        findViewById<BrandAwareFab>(R.id.play_fab).gone()
        findViewById<FloatingActionButton>(R.id.heart_rate_fab).gone()
        findViewById<StatusLabelWidget>(R.id.activity_list_header_done_label).gone()
        findViewById<NoContentView>(R.id.no_content).gone()

        noContentShown = false

        invalidateOptionsMenu()
    }

    /**
     * Hides the list, both fabs and the status label, and shows the no-content view.
     * noContentShown then keeps the training menu from being inflated.
     */
    override fun showEmptyState() {
        findViewById<BrandAwareSwipeRefreshLayout>(R.id.swipe_refresh).gone()
        findViewById<BrandAwareFab>(R.id.play_fab).gone()
        findViewById<FloatingActionButton>(R.id.heart_rate_fab).gone()
        findViewById<StatusLabelWidget>(R.id.activity_list_header_done_label).gone()
        findViewById<NoContentView>(R.id.no_content).visibility = View.VISIBLE

        noContentShown = true

        invalidateOptionsMenu()
    }

    /**
     * Unlike the list states above, this one shows the play fab again. It leaves the status label
     * and the heart rate fab unchanged.
     */
    override fun hideEmptyState() {
        findViewById<BrandAwareSwipeRefreshLayout>(R.id.swipe_refresh).visible()
        findViewById<BrandAwareFab>(R.id.play_fab).show()
        findViewById<NoContentView>(R.id.no_content).gone()

        noContentShown = false

        invalidateOptionsMenu()
    }

    /**
     * Only the primary action reaches the presenter. The secondary one just closes the sheet.
     */
    override fun showNoActivitiesDoneConfirmation() {
        val listener: BottomSheetConfirmationFragment.Listener = object : BottomSheetConfirmationFragment.Listener {
            override fun onPrimaryClicked() {
                presenter.coroutineScope.launch {
                    presenter.onNoActivitiesDonePrimaryClicked()
                }
                confirmationSheet.dismiss()
            }

            override fun onSecondaryClicked() {
                confirmationSheet.dismiss()
            }
        }

        confirmationSheet.setContent(
            resources.getString(R.string.confirmation_done_working_out),
            getString(R.string.confirmation_subtitle_no_activities_done),
            resources.getString(R.string.mark_everything_done),
            resources.getString(R.string.mark_manually),
            listener
        )
        confirmationSheet.showBottomSheet(findViewById<RelativeLayout>(R.id.screen_container))
    }

    /**
     * Primary and secondary each call their own presenter handler in a coroutine and then close
     * the sheet.
     */
    override fun showSomeActivitiesDoneConfirmation(totalActivities: Int, practicedActivities: Int) {
        val listener: BottomSheetConfirmationFragment.Listener = object : BottomSheetConfirmationFragment.Listener {
            override fun onPrimaryClicked() {
                presenter.coroutineScope.launch {
                    presenter.onSomeActivitiesDonePrimaryClicked()
                }
                confirmationSheet.dismiss()
            }

            override fun onSecondaryClicked() {
                presenter.coroutineScope.launch {
                    presenter.onSomeActivitiesDoneSecondaryClicked()
                }
                confirmationSheet.dismiss()
            }
        }

        // This is the done share as a whole percentage, truncated and at least 1. For example, 1
        // of 3 gives 33, and 1 of 200 gives 0.5, which becomes 0 and is raised to 1.
        val ratio: Int = Math.max(1, (practicedActivities.toFloat() / totalActivities * 100).toInt())

        confirmationSheet.setContent(
            resources.getString(R.string.confirmation_done_working_out),
            resources.getString(R.string.confirmation_subtitle_some_activities_done),
            resources.getString(R.string.end_training_at_x, ratio),
            resources.getString(R.string.mark_everything_done),
            listener
        )
        confirmationSheet.showBottomSheet(findViewById<RelativeLayout>(R.id.screen_container))
    }

    /**
     * The calendar opens on the screen's selected day and passes the chosen timestamp to the
     * caller's callback.
     */
    override fun showDatePickerDialog(onDateSelected: (Timestamp) -> Unit) {
        val fragment: MonthCalendarBottomSheetFragment = MonthCalendarBottomSheetFragment.newInstance(
            selectedTimestamp
        ) { timestamp: Timestamp ->
            onDateSelected(timestamp)
        }
        fragment.showBottomSheet(findViewById<RelativeLayout>(R.id.screen_container))
    }

    override fun setTrainingTitle(name: String) {
        findViewById<TextView>(R.id.training_title).text = name
    }

    /**
     * Loads the image at the WORKOUT_THUMB_800_380 quality path, center-cropped, with a fallback
     * placeholder, and shows the overlay above it.
     */
    override fun setCoverImage(imageId: String) {
        imageLoader.load(imageId, ImageQualityPath.WORKOUT_THUMB_800_380).apply {
            placeholder(R.drawable.workout_fallback_image)
        }.apply {
            centerCrop()
            into(findViewById<ImageView>(R.id.cover_image))
        }

        findViewById<ImageView>(R.id.picture_overlay).visible()
    }

    override fun setPlanThumbId(thumbId: String?) {
        // Both serialized items in the intent are replaced with copies carrying the new thumbId,
        // so later reads of thumbId and saved state pick it up. fallbackThumbId covers the case
        // where neither item exists.
        singleActivitiesItem?.also {
            intent.putExtra(EXTRA_DIARY_SINGLE_ACTIVITIES_ITEM, it.copy(thumbId = thumbId))
        }

        diaryWorkoutItem?.also {
            intent.putExtra(EXTRA_DIARY_WORKOUT_ITEM, it.copy(thumbId = thumbId))
        }

        fallbackThumbId = thumbId
    }

    override fun setPlanDayName(name: String) {
        findViewById<TextView>(R.id.plan_day_name).text = name
        findViewById<TextView>(R.id.plan_day_name).visible()
    }

    /**
     * The calorie count and the kcal string are joined with a space. setDuration below picks the
     * minutes plural from the same value it prints.
     */
    override fun setCalories(calories: Int) {
        findViewById<TextView>(R.id.calories_text).setText("$calories ${resources.getString(R.string.kcal)}")
    }

    override fun setDuration(duration: Int) {
        val durationText: String = resources.getQuantityString(R.plurals.duration_minutes, duration, duration)
        findViewById<TextView>(R.id.duration_text).setText(durationText)
    }

    override fun setDescription(description: String) {
        findViewById<TextView>(R.id.training_description).text = description
        findViewById<TextView>(R.id.training_description).visible()
    }

    /**
     * Replaces any cover image with a left-to-right gradient from the primary dark color to the
     * primary color.
     */
    override fun setCoverGradient() {
        val gradientDrawable: GradientDrawable = GradientDrawable(
            GradientDrawable.Orientation.LEFT_RIGHT,
            intArrayOf(
                primaryDarkColor.getColor(),
                primaryColor.getColor()
            )
        )
        findViewById<ImageView>(R.id.cover_image).setImageDrawable(gradientDrawable)
    }

    /**
     * Enters the given action mode. Pull-to-refresh, the up button, the status label, the finish
     * and summary buttons are turned off or hidden, and the heart rate box collapses. In SELECT
     * mode the bottom menu slides in. The fabs shrink to zero, and the adapter gets the new mode
     * with the visible row range.
     */
    override fun setActionMode(actionMode: ActivityDiaryDayItem.ActionMode) {
        // Cleared first so the app bar offset listener stops scaling the fabs while they animate
        // to zero.
        defaultActionMode = false

        findViewById<BrandAwareSwipeRefreshLayout>(R.id.swipe_refresh).isEnabled = false

        supportActionBar?.apply {
            setHomeButtonEnabled(false)
            setDisplayHomeAsUpEnabled(false)
            setDisplayShowHomeEnabled(false)
        }

        findViewById<StatusLabelWidget>(R.id.activity_list_header_done_label).gone()
        findViewById<BrandAwareRoundedButton>(R.id.finish_training_button).gone()
        findViewById<BrandAwareRaisedButton>(R.id.training_summary_button).gone()
        findViewById<HeartRateBoxView>(R.id.heart_rate_box).collapse()

        // REORDER only sets its flag. SELECT also shows the select header and brings up the bottom
        // menu.
        if (actionMode == ActivityDiaryDayItem.ActionMode.REORDER) {
            reorderMode = true
        } else if (actionMode == ActivityDiaryDayItem.ActionMode.SELECT) {
            setSelectModeHeader(true)
            selectMode = true

            // Starts the bottom menu one menu height below its place. If the menu has not been
            // measured yet (a height of 0), it uses 72dp plus the navigation bar height, and then
            // animates up to 0 over 200ms.
            var translation: Float = findViewById<BottomMenu>(R.id.bottom_menu).height.toFloat()
            if (translation == 0f) {
                val navigationBarHeight: Int = getNavigationBarHeight()
                translation = (dimensionConverter.dpToPx(72f) + navigationBarHeight).toFloat()
            }
            findViewById<BottomMenu>(R.id.bottom_menu).translationY = translation
            findViewById<BottomMenu>(R.id.bottom_menu).visible()

            findViewById<BottomMenu>(R.id.bottom_menu).animate()
                .translationY(0f)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator) {
                        findViewById<BottomMenu>(R.id.bottom_menu).visible()
                    }
                })
                .setDuration(200)
                .setInterpolator(DecelerateInterpolator())
                .start()
        }

        invalidateOptionsMenu()
        animateHeaderFabs(0f, null)

        val layoutManager: LinearLayoutManager = findViewById<RecyclerView>(R.id.list).layoutManager as LinearLayoutManager
        val firstVisibleItem: Int = layoutManager.findFirstVisibleItemPosition()
        val lastVisibleItem: Int = layoutManager.findLastVisibleItemPosition()
        adapter.setActionMode(actionMode, firstVisibleItem, lastVisibleItem)
    }

    /**
     * Linked rows pass through the presenter's group selection instead of the single-item
     * selection used by plain rows.
     */
    override fun onLinkedCheckChanged(item: LinkedActivitiesListItem, isChecked: Boolean) {
        val activityItem: LinkedActivitiesDiaryDayListItem = item as LinkedActivitiesDiaryDayListItem

        presenter.setLinkedActivitiesSelected(activityItem, isChecked)
    }

    override fun onLinkedActivityLongClicked(item: LinkedActivitiesListItem) {
        val activityItem: LinkedActivitiesDiaryDayListItem = item as LinkedActivitiesDiaryDayListItem

        presenter.setLinkedActivitiesSelected(activityItem, true)
        presenter.view.setActionMode(ActivityDiaryDayItem.ActionMode.SELECT)
    }

    /**
     * In select mode a tap flips the whole group's selection. Otherwise the position picks which
     * activity inside the group opens.
     */
    override fun onLinkedActivityClicked(item: LinkedActivitiesListItem, position: Int) {
        val activityItem: LinkedActivitiesDiaryDayListItem = item as LinkedActivitiesDiaryDayListItem

        presenter.apply {
            if (isSelectModeActive()) {
                setLinkedActivitiesSelected(activityItem, !activityItem.isSelected)
            } else {
                openActivity(activityItem.items[position], false)
            }
        }
    }

    /**
     * Marks the whole linked group done or undone, reported with the "thumb" source.
     */
    override fun onLinkedActivityCheckChanged(item: LinkedActivitiesListItem, isChecked: Boolean) {
        val activityItem: LinkedActivitiesDiaryDayListItem = item as LinkedActivitiesDiaryDayListItem

        presenter.setLinkedActivitiesDone(activityItem, isChecked, "thumb")
    }

    /**
     * Called for each step of a drag. The presenter's answer becomes isMoveAllowed, which
     * onMoveFinished uses to decide between saving the order and moving the item back.
     */
    override fun onActivityOrderChanged(fromPosition: Int, toPosition: Int) {
        presenter.dragToPosition = toPosition
        presenter.isMoveAllowed = presenter.moveItem(fromPosition, toPosition)
    }

    /**
     * Both refresh methods post their work to the UI thread, so they can be called from a
     * background thread.
     */
    override fun refreshHeader() {
        runOnUiThread {
            findViewById<AppBarRatioLayout>(R.id.appbar).requestLayout()
        }
    }

    override fun refreshList() {
        runOnUiThread {
            adapter.notifyDataSetChanged()
        }
    }

    override fun stopRefreshing() {
        findViewById<BrandAwareSwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = false
    }

    override fun getExternalActivitiesText(amount: Int): String {
        return resources.getQuantityString(R.plurals.external_activities, amount, amount)
    }

    override fun hideSummaryButton() {
        findViewById<BrandAwareRaisedButton>(R.id.training_summary_button).gone()
    }

    override fun showSummaryButton() {
        findViewById<BrandAwareRaisedButton>(R.id.training_summary_button).visible()
    }

    override fun showConfirmation(confirmationText: String) {
        findViewById<ConfirmationView>(R.id.confirmation_view).setTitle(confirmationText)
        findViewById<ConfirmationView>(R.id.confirmation_view).show()
    }

    /**
     * When the done count reaches or passes the total, the all-done text is used. Otherwise a
     * count such as 2 of 5 shows "2/5". The label is always shown with the positive color and a
     * check icon.
     */
    override fun showActivitiesDone(activitiesAmount: Int, activitiesDone: Int) {
        val text: String = if (activitiesDone >= activitiesAmount) {
            resources.getString(R.string.all_activities_done)
        } else {
            resources.getString(
                R.string.training_details_activities_done,
                "$activitiesDone/$activitiesAmount"
            )
        }

        findViewById<StatusLabelWidget>(R.id.activity_list_header_done_label).apply {
            setStatusColor(StatusLabelWidget.StatusColor.POSITIVE)
            setStatusMessage(text)
            iconResId = R.drawable.ic_check
            showStatusLabel()
        }
    }

    /**
     * Posted so the scroll runs after the list has handled any pending update. scrollToEnd uses
     * the same pattern, and its max keeps an empty list at position 0.
     */
    override fun scrollToTop() {
        findViewById<RecyclerView>(R.id.list).post {
            findViewById<RecyclerView>(R.id.list).smoothScrollToPosition(0)
        }
    }

    override fun scrollToEnd() {
        findViewById<RecyclerView>(R.id.list).post {
            findViewById<RecyclerView>(R.id.list).smoothScrollToPosition(Math.max(0, adapter.itemCount - 1))
        }
    }

    /**
     * Returns the screen's intent, with every extra written during the session, as the result.
     */
    override fun finishWithResult() {
        setResult(RESULT_OK, intent)
        closeScreen()
    }

    /**
     * Each item is removed one at a time with its own removal notice, so the list can animate
     * every removal.
     */
    override fun removeItems(items: List<ListItem>) {
        for (item: ListItem in items) {
            val position: Int = adapter.items.indexOf(item)

            adapter.items.removeAt(position)
            adapter.notifyItemRemoved(position)
        }
    }

    /**
     * Checked in order: a pending result wins, then an active heart rate recording asks for
     * confirmation, then an active training goes to the presenter's onFinish. Only when none apply
     * does the screen close.
     */
    override fun finish() {
        presenter.apply {
            when {
                shouldFinishWithResult -> {
                    view.finishWithResult()
                }
                isRecordingHeartRate -> {
                    view.showStopWorkoutConfirmation()
                }
                isTrainingActive -> {
                    coroutineScope.launch {
                        onFinish()
                    }
                }
                else -> {
                    view.closeScreen()
                }
            }
        }
    }

    /**
     * The title is today, yesterday or tomorrow when one of those fits, and otherwise a formatted
     * date. The toolbar is pushed down by the status bar height, and its params are set again
     * before the toolbar becomes the support action bar.
     */
    override fun setupToolbar() {
        val toolbar: Toolbar = findViewById<Toolbar>(R.id.toolbar)
        val timestamp: Timestamp = selectedTimestamp
        val title: String = if (timestamp.isToday) {
            resources.getString(R.string.today)
        } else if (timestamp.isYesterday) {
            resources.getString(R.string.yesterday)
        } else if (timestamp.isTomorrow) {
            resources.getString(R.string.tomorrow)
        } else {
            dateFormatter.getDate(DateFormatter.DateFormat._1_JAN, timestamp)
        }
        toolbar.title = title

        val toolbarParams: FrameLayout.LayoutParams = findViewById<Toolbar>(R.id.toolbar).layoutParams as FrameLayout.LayoutParams
        toolbarParams.topMargin = getStatusBarHeight()
        findViewById<Toolbar>(R.id.toolbar).layoutParams = toolbarParams
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        displayBackArrow(findViewById<Toolbar>(R.id.toolbar))
    }

    /**
     * Posted so the container has been laid out and its height is known. The list then gets at
     * least that height as its minimum.
     */
    private fun fixListContentSize() {
        val list: RecyclerView = findViewById<RecyclerView>(R.id.list)
        list.post {
            list.minimumHeight = findViewById<RelativeLayout>(R.id.screen_container).height
        }
    }

    /**
     * The order matters: the layout must exist before any view lookup, and injection must come
     * before setupToolbar, which may use dateFormatter. presenter.view is assigned last, after the
     * adapter and list are ready.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_training_details)

        Injector.obtain(this).inject(this)

        setupToolbar()

        // SINGLE and EXTERNAL states get a 4:3 header, and every other state gets a square one.
        findViewById<AppBarRatioLayout>(R.id.appbar).setRatio(
            when (state) {
                TrainingDetailsPresenter.DisplayState.SINGLE,
                TrainingDetailsPresenter.DisplayState.EXTERNAL -> {
                    DimensionRatio.FOUR_BY_THREE
                }
                else -> {
                    DimensionRatio.ONE_BY_ONE
                }
            }
        )
        findViewById<AppBarRatioLayout>(R.id.appbar).addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
            val appBarOffset: Int = Math.abs(verticalOffset)
            // The absolute offset is stored on the play fab's tag so resetActionMode can rebuild
            // the right fab scale later.
            findViewById<BrandAwareFab>(R.id.play_fab).tag = appBarOffset

            if (defaultActionMode) {
                val scale: Float = getHeaderFabScale(appBarOffset)
                findViewById<BrandAwareFab>(R.id.play_fab).scaleX = scale
                findViewById<BrandAwareFab>(R.id.play_fab).scaleY = scale
                findViewById<FloatingActionButton>(R.id.heart_rate_fab).scaleX = scale
                findViewById<FloatingActionButton>(R.id.heart_rate_fab).scaleY = scale
            }
        })

        // A scrim color of 0 is fully transparent, so the collapsing header never tints the status
        // bar or the content.
        findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar).apply {
            setStatusBarScrimColor(0)
            setContentScrimColor(0)
        }

        // This listener also fires for state changes made in code, such as the delayed
        // setSelectAllChecked calls.
        findViewById<BrandAwareCheckBox>(R.id.select_all_checkbox).setOnCheckedChangeListener { _, isChecked ->
            presenter.onSelectAllCheckedChanged(isChecked)
        }

        findViewById<BrandAwareFab>(R.id.play_fab).onClickNoDouble(2500) {
            presenter.onPlayClicked()
        }

        findViewById<BrandAwareSwipeRefreshLayout>(R.id.swipe_refresh).setOnRefreshListener {
            presenter.loadData(false)
        }
        lifecycleScope.launch {
            fixListContentSize()
        }

        // The activity fills every listener role of the row builder and of the linked-activities
        // listeners.
        val builder: TrainingDetailsActivityItemViewHolderBuilder = TrainingDetailsActivityItemViewHolderBuilder(
            this,
            this,
            this,
            this
        )
        builder.longClickedListener = this
        builder.setThumbnailClickedListener(this)

        val linkedListeners: ActivityDiaryDayLinkedActivitiesListeners<TrainingDetailsActivity> = ActivityDiaryDayLinkedActivitiesListeners(
            this,
            this,
            this,
            this,
            this
        )

        adapter = TrainingDetailsAdapter(builder, linkedListeners, this)

        findViewById<RecyclerView>(R.id.list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.list).itemAnimator = ActivityDiaryDayItemAnimator()
        findViewById<RecyclerView>(R.id.list).addItemDecoration(
            TrainingDetailsItemDecoration(
                dimensionConverter.dpToPx(12f),
                ContextCompat.getColor(this, R.color.bg_screen_secondary)
            )
        )

        // Attached before the adapter is set, in addition to the swipe helper attached below.
        dragItemTouchHelper.attachToRecyclerView(findViewById<RecyclerView>(R.id.list))
        findViewById<RecyclerView>(R.id.list).adapter = adapter
        findViewById<RecyclerView>(R.id.list).configureList()

        // A swipe on a row does the same thing as tapping its thumbnail, with the 72dp size passed
        // to the swipe callback.
        val swipeListener: (ActivityDiaryDayItem) -> Unit = { item: ActivityDiaryDayItem ->
            onThumbnailClicked(item)
        }
        val swipeCallback: TrainingDetailsListItemSwipeTouchHelperCallback = TrainingDetailsListItemSwipeTouchHelperCallback(
            this,
            dimensionConverter.dpToPx(72f),
            swipeListener
        )
        ItemTouchHelper(swipeCallback).attachToRecyclerView(findViewById<RecyclerView>(R.id.list))

        // The empty state's action opens the diary day, the same as the training details button.
        findViewById<NoContentView>(R.id.no_content).setContentWithAction(
            R.drawable.ic_kettlebell_toned,
            getString(R.string.activitylist_no_activities),
            getString(R.string.activitylist_no_activities_action)
        ) {
            openDiaryDay()
        }
        val imageSize: Int = 48.dpToPx(this)
        findViewById<NoContentView>(R.id.no_content).setImageSize(imageSize, imageSize)
        findViewById<NoContentView>(R.id.no_content).tintImage()

        // When userDetails.isNavigationBarOverlaid() is false, the finish button's bottom margin grows by the navigation
        // bar height. The summary button gets the same params object, so both share that margin.
        if (!userDetails.isNavigationBarOverlaid()) {
            val finishBtnParams: FrameLayout.LayoutParams =
                findViewById<BrandAwareRoundedButton>(R.id.finish_training_button).layoutParams as FrameLayout.LayoutParams
            finishBtnParams.bottomMargin += getNavigationBarHeight()

            findViewById<BrandAwareRoundedButton>(R.id.finish_training_button).layoutParams = finishBtnParams
            findViewById<BrandAwareRaisedButton>(R.id.training_summary_button).layoutParams = finishBtnParams
        }

        // Both header buttons only forward to the presenter.
        findViewById<BrandAwareRoundedButton>(R.id.finish_training_button).setOnClickListener {
            presenter.onFinishTrainingClicked()
        }
        findViewById<BrandAwareRaisedButton>(R.id.training_summary_button).setOnClickListener {
            presenter.onTrainingSummaryClicked()
        }

        // The presenter gets its view last, after every listener and the adapter are ready.
        presenter.view = this
    }

    /**
     * Runs on each return to the screen: sets the system bar look, reloads data, and registers the
     * fab update and the scroll-request bus subscriptions, which onPause clears. It then records a
     * screen view tagged with the display state and the display density.
     */
    override fun onResume() {
        super.onResume()

        setSystemUI(BaseActivity.SystemUiDisplayOptions.TRANSPARENT_STATUSBAR_LIGHT_TRANSPARENT_NAV)

        presenter.apply {
            loadData(true)

            subscriptions.add(
                navigationFabInteractor.update().applySchedulers().subscribeQuietly()
            )

            subscriptions.add(
                bus.register(
                    ActivityDiaryDayBus.requestToScrollToBottomObservable,
                    Action1<Timestamp> {
                        onScrollRequested()
                    }
                )
            )

            val parameters: AnalyticsParameterBuilder = AnalyticsParameterBuilder().apply {
                add(AnalyticsParameterEvent.CONTENT_TYPE, view.state.technicalName)
                add(AnalyticsParameterEvent.VIEW_MODE, displayDensityInteractor.getDisplayDensity().technicalName)
            }
            this.analyticsInteractor.trackScreen(
                AnalyticsScreen.TRAINING_DETAILS,
                parameters
            )
        }
    }

    override fun onPause() {
        super.onPause()

        presenter.apply {
            // Clears every presenter subscription registered while the screen was visible,
            // including pending item updates and removals.
            subscriptions.clear()

            // Queues a one-time sync of changed activities each time the screen pauses, then
            // leaves any action mode and hides the confirmation view.
            syncWorkerManager.createAndEnqueueOneTimeWork(FitnessSyncWorkerType.ACTIVITY_DIRTY_SYNC.type)
            finishActionMode(0)
        }

        findViewById<ConfirmationView>(R.id.confirmation_view).hide()
    }

    /**
     * Saved extras go back into the intent before super runs, so the intent-backed getters see the
     * saved items and ids.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        intent.putExtras(savedInstanceState)
        super.onRestoreInstanceState(savedInstanceState)
    }

    /**
     * Copies every intent extra into the saved state, including items replaced through putExtra
     * during the session.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putAll(intent.extras)
        super.onSaveInstanceState(outState)
    }

    /**
     * Reorder mode wins over select mode. The training menu appears only outside both modes, when
     * content is shown and the state is not EXTERNAL.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (reorderMode) {
            menuInflater.inflate(R.menu.menu_done, menu)
        } else if (selectMode) {
            menuInflater.inflate(R.menu.menu_cancel, menu)
        } else if (!noContentShown && state != TrainingDetailsPresenter.DisplayState.EXTERNAL) {
            menuInflater.inflate(R.menu.menu_training_details, menu)
        }

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Menu items that are missing are skipped by the safe calls.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        menu?.findItem(R.id.menu_select_activities)?.apply {
            setVisible(selectActivitiesEnabled)
        }

        menu?.findItem(R.id.menu_delete_training)?.apply {
            setVisible(deleteTrainingEnabled)
        }

        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Handles every menu item and returns false in every case.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_select_activities -> {
                presenter.apply {
                    selectAll()
                    view.setActionMode(ActivityDiaryDayItem.ActionMode.SELECT)
                    view.showSelectAll()
                }
            }
            R.id.menu_cancel -> presenter.finishActionMode(0)
            R.id.menu_done -> presenter.finishActionMode(0)
            R.id.menu_reorder_activities -> presenter.view.setActionMode(ActivityDiaryDayItem.ActionMode.REORDER)
            R.id.menu_delete_training -> {
                presenter.apply {
                    // A plan instance spanning more than one day offers a choice list. Anything
                    // else goes straight to a DELETE_THIS_DAY confirmation.
                    if (isPlanInstance() && view.diaryWorkoutItem?.amountOfDays!! > 1) {
                        val titles: MutableList<Int> = ArrayList()

                        // The option list is built only once and then kept on the presenter. Its
                        // order is this day, then today-and-future or this-day-and-future, then
                        // all days, and the dialog indexes follow that same order.
                        if (deleteTrainingOptions.isEmpty()) {
                            deleteTrainingOptions.add(DeleteTrainingOption.DELETE_THIS_DAY)

                            if (view.diaryWorkoutItem?.timestamp != null) {
                                val diaryDate: Timestamp? = view.diaryWorkoutItem?.timestamp

                                if (diaryDate!!.isToday) {
                                    deleteTrainingOptions.add(DeleteTrainingOption.DELETE_TODAY_AND_FUTURE_DAYS)
                                } else {
                                    deleteTrainingOptions.add(DeleteTrainingOption.DELETE_THIS_DAY_AND_FUTURE_DAYS)
                                }
                            } else {
                                deleteTrainingOptions.add(DeleteTrainingOption.DELETE_THIS_DAY_AND_FUTURE_DAYS)
                            }

                            deleteTrainingOptions.add(DeleteTrainingOption.DELETE_ALL_DAYS)
                        }

                        for (option: DeleteTrainingOption in deleteTrainingOptions) {
                            titles.add(option.nameResId)
                        }

                        view.showDeleteOptions(titles)
                    } else {
                        selectedDeleteTrainingOption = DeleteTrainingOption.DELETE_THIS_DAY
                        view.showDeleteConfirmation(selectedDeleteTrainingOption.confirmationResId)
                    }
                }
            }
            R.id.menu_training_settings -> {
                presenter.navigator.openTrainingSettings()
            }
        }

        return false
    }

    /**
     * Each request code has its own branch. Codes not handled here go to super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            QR_SCANNER_REQUEST_CODE -> {
                presenter.qrCodeHandler.handleResult(requestCode, resultCode, data).subscribeSafely(presenter.subscriptions)
            }
            EXERCISE_BROWSER_REQUEST_CODE -> {
                if (data != null && resultCode == RESULT_OK) {
                    val browserResult: ActivityBrowserResult = data.getSerializableExtra(ActivityBrowserActivity.EXTRA_ACTIVITY_BROWSER_RESULT) as ActivityBrowserResult
                    // Any add-action analytics event is sent before the result is applied.
                    val addActionEvent: ActivityBrowserResult.AddActionEvent? = browserResult.addActionEvent

                    addActionEvent?.also { event ->
                        analyticsInteractor.trackEvent(event.eventName, event.parameters)
                    }

                    // A single activity is added directly. A multi-select is added to the plan
                    // instance or to the single activities, depending on isPlanInstance. Other
                    // result types are ignored.
                    when (browserResult.getType()) {
                        ActivityBrowserResult.Type.SINGLE_ACTIVITY -> {
                            presenter.addActivity(browserResult.editableData!!)
                        }
                        ActivityBrowserResult.Type.MULTI_SELECT -> {
                            val selection: ActivityBrowserResult.Selection = browserResult.selection!!

                            if (presenter.isPlanInstance()) {
                                presenter.coroutineScope.launch {
                                    presenter.addActivitiesToPlanInstance(selection)
                                }
                            } else {
                                presenter.coroutineScope.launch {
                                    presenter.addActivitiesToSingleActivities(selection)
                                }
                            }
                        }
                        else -> {
                        }
                    }
                }
            }
            // Both branches act only when getEditableDataFromResult returns data. The logger
            // result adds a new activity, while the editor result updates an existing one and
            // reloads.
            STRENGTH_LOGGER_REQUEST_CODE -> {
                val editableData: ActivityEditableData? = getEditableDataFromResult(data, resultCode)

                editableData?.also {
                    presenter.addActivity(it)
                }
            }
            ACTIVITY_EDITOR_REQUEST_CODE -> {
                val editableData: ActivityEditableData? = getEditableDataFromResult(data, resultCode)

                editableData?.also {
                    presenter.activityInteractor.updateActivity(it).subscribeOnSuccess(presenter.subscriptions) {
                        presenter.loadData(false)
                    }
                }
            }
            // The player result matters only when its flow config carries a thumb id. Then the
            // current session is dropped, the new thumb is written to the intent extras, and the
            // training summary opens without animation, with ACTIVITY_PLAYER as its source.
            PLAYER_REQUEST_CODE -> {
                if (data != null && resultCode == RESULT_OK) {
                    val config: ActivityPlayerActivity.ActivityPlayerFlowConfig =
                        data.getSerializableExtra("extra_activity_player_flow_config") as ActivityPlayerActivity.ActivityPlayerFlowConfig

                    presenter.apply {
                        config.thumbId?.let {
                            currentSession = null
                            view.setPlanThumbId(it)

                            showTrainingSummary(false, AnalyticsScreen.ACTIVITY_PLAYER)
                        }
                    }
                }
            }
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }
}
