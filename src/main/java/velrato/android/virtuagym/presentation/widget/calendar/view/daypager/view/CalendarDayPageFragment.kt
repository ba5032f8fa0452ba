/*
 * Shows one calendar day's diary entries as a list inside a pager page, and passes taps,
 * bottom-sheet actions, date picks and delete confirmations to the injected presenter, which calls
 * back through the View interface to show items, empty states and dialogs. The day comes from the
 * "extra_timestamp" argument. Injection in onCreate must come before onViewCreated, where the
 * adapter is built, the presenter gets this fragment as its view and loading starts. Delete
 * choices are kept on the presenter (selectedItem, deleteOptions, selectedDeleteTrainingOption)
 * between the actions sheet, the option list dialog and the confirmation dialog, so those steps
 * rely on running in that order.
 */
package velrato.android.virtuagym.presentation.widget.calendar.view.daypager.view

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.Transformation
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import velrato.android.common.VelratoAppBase
import velrato.android.common.data.analytics.AnalyticsEvent
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.domain.UserDetails
import velrato.android.common.extensions.gone
import velrato.android.common.extensions.showBottomSheet
import velrato.android.common.extensions.spToPx
import velrato.android.common.extensions.visible
import velrato.android.common.presentation.adapter.ListItem
import velrato.android.common.presentation.widget.dialog.DialogFactory
import velrato.android.common.presentation.widget.dialog.base.OkCancelDialog
import velrato.android.ui.activity.presentation.widget.monthcalendar.MonthCalendarBottomSheetFragment
import velrato.android.virtuagym.data.injection.Injector
import velrato.android.virtuagym.presentation.screen.diary.detail.model.DeleteTrainingOption
import velrato.android.virtuagym.presentation.screen.diary.overview.model.DiaryWorkoutItem
import velrato.android.virtuagym.presentation.screen.diary.overview.view.CalendarWidgetVerticalSpaceItemDecoration
import velrato.android.virtuagym.presentation.screen.diary.overview.view.list.DiaryAdapter
import velrato.android.virtuagym.presentation.widget.calendar.view.daypager.presenter.CalendarDayPagePagePresenter
import velrato.android.virtuagym.presentation.widget.calendar.view.filter.CalendarActionsBottomSheetFragment
import velrato.android.virtuagym.presentation.widget.calendar.view.filter.CalendarActionsOptionItem
import velrato.android.virtuagym.pro.base54.R
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_calendar_day_pager_day_page.*

class CalendarDayPageFragment :
        Fragment(),
        CalendarDayPagePagePresenter.View {

    // Injected in onCreate; read by showNoContentView to choose the coach wording over the
    // personal one.
    @Inject
    lateinit var userDetails: UserDetails

    // Builds both the list dialog of delete options and the OK/cancel confirmation prompt.
    @Inject
    lateinit var dialogFactory: DialogFactory

    // Assigned only in onViewCreated, so any View callback that reaches the adapter before then
    // throws.
    lateinit var adapter: DiaryAdapter
    // Optional host callback; while it is null, confirmation and no-content events are dropped.
    var listener: Listener? = null

    // Besides loading data, the presenter holds the selection state shared between the actions
    // sheet and the delete dialogs.
    @Inject
    lateinit var presenter: CalendarDayPagePagePresenter
    // A single sheet instance per fragment, reinitialised on every showActionsSheet call and
    // dismissed after any option is picked.
    var actionsSheet = CalendarActionsBottomSheetFragment()

    // The non-null cast throws when the arguments or the "extra_timestamp" entry are missing, so
    // the fragment must be created with them.
    override val timestamp: Timestamp
        get() = arguments?.getSerializable("extra_timestamp") as Timestamp

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before onViewCreated, because presenter, userDetails and dialogFactory are
        // lateinit and are read there and in later callbacks.
        Injector.obtain(this).inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_calendar_day_pager_day_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val itemListener = initList()
        adapter = DiaryAdapter(itemListener)
        list.layoutManager = LinearLayoutManager(context)

        list.addItemDecoration(
                CalendarWidgetVerticalSpaceItemDecoration(
                        context!!
                )
        )

        list.adapter = adapter
        // The view is set before loadItems so that the presenter's callbacks during loading reach
        // this fragment.
        presenter.view = this
        presenter.loadItems()
    }

    private fun initList(): DiaryAdapter.Listener {
        return object : DiaryAdapter.Listener {
            override fun onItemClicked(item: ListItem) {
                presenter.onItemClicked(item)
            }
        }
    }

    override fun showItems(listItems: MutableList<ListItem>) {
        adapter.setItems(listItems)
        // Let the list size itself to its content again once the new items are laid out
        list.post {
            // Undoes the fixed pixel height that removeItemWithAnimation leaves on the list.
            list.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            list.requestLayout()
        }
    }

    override fun removeItemWithAnimation(position: Int) {
        // The row view is looked up before the removal because the position may map to another
        // child afterwards; it is null when the row is off-screen, and then the list shrinks
        // without the height animation.
        val view = (list.layoutManager as LinearLayoutManager).findViewByPosition(position)
        adapter.items.removeAt(position)
        adapter.notifyItemRemoved(position)

        view?.let {
            // Example: a 600 px list losing a 120 px row animates its height from 600 to 480 over
            // 500 ms, slow at first and faster towards the end.
            val startHeight = list.measuredHeight

            val shrinkInterpolator = AccelerateInterpolator(2f)
            // Pins the list to its current height so it starts from there rather than snapping to
            // its new content height.
            list.layoutParams.height = startHeight
            list.requestLayout()

            val listHeightAnimation: Animation = object : Animation() {
                override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {

                    // interpolatedTime runs from 0 to 1, so the height falls by exactly the
                    // removed row's measured height.
                    list.layoutParams.height = startHeight - (interpolatedTime * view.measuredHeight).toInt()
                    list.requestLayout()
                }

                // Returning true tells the animation framework the view's bounds change during the
                // animation.
                override fun willChangeBounds(): Boolean {
                    return true
                }
            }
            listHeightAnimation.duration = 500L
            listHeightAnimation.interpolator = shrinkInterpolator
            list.startAnimation(listHeightAnimation)
        }
    }

    override fun moveItem(item: ListItem, previousPosition: Int, nextPosition: Int) {
        adapter.items.removeAt(previousPosition)
        // Example: items [A, B, C] with A moved from 0 to 5 becomes [B, C] after removal; 5 is not
        // below 2, so A is appended, giving [B, C, A], and the adapter is told position min(5, 2)
        // = 2.
        if (nextPosition < adapter.items.size) {
            adapter.items.add(nextPosition, item)
        } else {
            adapter.items.add(item)
        }
        // The adapter is told the place the item actually took, the end when it was appended.
        val position = minOf(nextPosition, adapter.items.size - 1)

        adapter.notifyItemMoved(previousPosition, position)
        // Rebinds the moved row at its new position as well as moving it.
        adapter.notifyItemChanged(position)
    }

    override fun hideList() {
        list.gone()
    }

    override fun showList() {
        list.visible()
    }

    override fun hideNoContentView() {
        no_content_view.gone()
    }

    override fun showNoContentView(day: Timestamp) {
        val textString: String
        val iconResId = R.drawable.ic_calendar_two_tone

        // The coach text names the client stored in preferences, or a generic "your client" string
        // when that entry is missing or blank.
        if (userDetails.isCoach()) {
            var clientName = VelratoAppBase.prefs.getUserPreference("selected_coach_client.name")
            if (clientName.isNullOrBlank()) {
                clientName = resources.getString(R.string.your_client)
            }
            // Today is tested before the past case, so the current day always gets the today
            // wording even if isPast would also hold.
            textString = when {
                day.isToday -> resources.getString(R.string.calender_widget_no_data_today_1_coach, clientName)
                day.isPast(Timestamp.now()) -> resources.getString(R.string.calender_widget_no_data_past_1_coach, clientName)
                else -> resources.getString(R.string.calender_widget_no_data_future_1_coach, clientName)
            }
        } else {
            val noDataStringIds: List<Int>
            when {
                day.isToday -> noDataStringIds = listOf(
                        R.string.calender_widget_no_data_today_1,
                        R.string.calender_widget_no_data_today_2,
                        R.string.calender_widget_no_data_today_3,
                        R.string.calender_widget_no_data_today_4
                )

                day.isPast(Timestamp.now()) -> noDataStringIds = listOf(
                        R.string.calender_widget_no_data_past_1,
                        R.string.calender_widget_no_data_past_2,
                        R.string.calender_widget_no_data_past_3,
                        R.string.calender_widget_no_data_past_4,
                        R.string.calender_widget_no_data_past_5
                )

                else -> noDataStringIds = listOf(
                        R.string.calender_widget_no_data_future_1,
                        R.string.calender_widget_no_data_future_2,
                        R.string.calender_widget_no_data_future_3,
                        R.string.calender_widget_no_data_future_4,
                        R.string.calender_widget_no_data_future_5
                )
            }

            // One of the messages is picked at random, so repeated calls can show different text
            // for the same day.
            textString = resources.getString(noDataStringIds.random())
        }


        // Compares with the start of today, so any time on the current day counts as
        // today-or-future and gets that action text.
        val buttonString = if (day.isSameDayOrAfter(Timestamp.now().startOfDay())) {
            resources.getString(R.string.calender_widget_no_data_today_future_action)
        } else {
            resources.getString(R.string.calender_widget_no_data_past_action)
        }

        no_content_view.setContentWithAction(
                iconResId,
                textString,
                buttonString
        ) {
            // Routed through presenter.view, which is this fragment after onViewCreated, and so
            // ends at the host listener.
            presenter.view.onNoContentActionClicked()
        }

        // A 48 sp square icon, converted to pixels for this context's display.
        val size = 48.spToPx(context!!)
        no_content_view.setImageSize(size, size)
        no_content_view.tintImage()
        no_content_view.visibility = View.VISIBLE
    }


    override fun showActionsSheet(options: List<CalendarActionsOptionItem>, listItem: ListItem) {
        val listener = object : CalendarActionsBottomSheetFragment.Listener {
            override fun onItemSelected(option: CalendarActionsOptionItem, item: ListItem) {
                // The item is stored before branching so the date picker, dialogs and presenter
                // calls that follow act on it.
                presenter.selectedItem = item
                when (option) {
                    CalendarActionsOptionItem.OPEN -> {
                        presenter.onOpenClicked()
                    }

                    CalendarActionsOptionItem.MOVE -> {
                        // Move and duplicate both go through the date picker, which hands the
                        // chosen day back to the presenter along with the action.
                        presenter.view.showDatePickerForAction(CalendarActionsOptionItem.MOVE)
                    }

                    CalendarActionsOptionItem.MARK_AS_DONE -> {
                        presenter.onMarkAsDoneClicked()
                    }

                    CalendarActionsOptionItem.DUPLICATE -> {
                        presenter.view.showDatePickerForAction(CalendarActionsOptionItem.DUPLICATE)
                    }

                    CalendarActionsOptionItem.DELETE -> {
                        val selectedItem = presenter.selectedItem

                        // Show a dialog if we have a workout session with more than 1 activity
                        if (selectedItem is DiaryWorkoutItem && selectedItem.activityCount > 1) {
                            // Initiate arrays to store strings of the different options and their matching enum
                            val deleteOptionStrings = arrayListOf<Int>()
                            // The options list is rebuilt on each delete, so positions in the list
                            // dialog match it. Example: a 3-activity workout on a past day gets
                            // this day, this day and future days, and all days; on today the
                            // middle option becomes today and future days.
                            presenter.deleteOptions = arrayListOf()

                            // Options for current day and future
                            presenter.deleteOptions.add(DeleteTrainingOption.DELETE_THIS_DAY)
                            if ((presenter.selectedItem as DiaryWorkoutItem).timestamp.isToday) {
                                presenter.deleteOptions.add(DeleteTrainingOption.DELETE_TODAY_AND_FUTURE_DAYS)
                            } else {
                                presenter.deleteOptions.add(DeleteTrainingOption.DELETE_THIS_DAY_AND_FUTURE_DAYS)
                            }

                            // Options for delete all days
                            presenter.deleteOptions.add(DeleteTrainingOption.DELETE_ALL_DAYS)

                            // Convert the options stored in the list into their string resource ids
                            // so the dialog can display them
                            presenter.deleteOptions.forEach { option ->
                                deleteOptionStrings.add(option.nameResId)
                            }

                            presenter.view.showDeleteOptions(deleteOptionStrings)
                        } else {
                            // Only one option, so show the confirmation prompt directly
                            presenter.selectedDeleteTrainingOption = DeleteTrainingOption.DELETE_THIS_DAY
                            presenter.view.showDeleteConfirmation(presenter.selectedDeleteTrainingOption.confirmationResId)
                        }
                    }

                    else -> {
                        // Do nothing
                    }
                }
                // Dismissed after every option, including those handled by the empty branch.
                actionsSheet.dismiss()
            }
        }
        // The sheet must be initialised with the item, options and listener before it is shown.
        actionsSheet.initialize(listItem, options, listener)
        actionsSheet.showBottomSheet(root)
    }

    override fun showDatePickerForAction(action: CalendarActionsOptionItem) {
        // Skipped when the fragment is detached, since the picker needs the context.
        if (context != null) {
            // The picker opens at this page's day.
            MonthCalendarBottomSheetFragment.newInstance(timestamp) {
                presenter.onDatePickerDateSelected(action, it)
            }.showBottomSheet(root)
        }
    }

    override fun showDeleteOptions(deleteOptionStrings: List<Int>) {
        val deleteStrings = arrayListOf<String>()
        deleteOptionStrings.forEach { optionResId ->
            deleteStrings.add(resources.getString(optionResId))
        }

        dialogFactory.createListDialog(deleteStrings, { position: Int ->
            presenter.selectedDeleteTrainingOption = presenter.deleteOptions[position]
            showDeleteConfirmation(presenter.selectedDeleteTrainingOption.confirmationResId)
        }, resources.getString(R.string.delete_workout_plan)).show()
    }

    override fun showDeleteConfirmation(messageResId: Int) {
        // Show confirmation dialog before delete
        dialogFactory.createPromptDialog(null, messageResId, R.string.dialog_button_ok).apply {
            listener = object : OkCancelDialog.Listener {
                override fun onCancelClicked(dialog: Dialog?) {
                    // Cancel only closes the dialog; the selection stays on the presenter.
                    dialog?.dismiss()
                }
                override fun onOkClicked(dialog: Dialog?) {
                    // DELETE_THIS_DAY and any other option not listed fall through to deleting the
                    // selected item's activities.
                    when (presenter.selectedDeleteTrainingOption) {

                        DeleteTrainingOption.DELETE_THIS_DAY_AND_FUTURE_DAYS -> {
                            val selectedItem = presenter.selectedItem as DiaryWorkoutItem
                            // Deletes from the start of the selected workout's day onwards.
                            presenter.deleteActivitiesFromCurrentDayAndFuture(selectedItem.timestamp.startOfDay())
                        }

                        DeleteTrainingOption.DELETE_TODAY_AND_FUTURE_DAYS -> {
                            // Deletes from the start of the current day, not the workout's day.
                            presenter.deleteActivitiesFromCurrentDayAndFuture(Timestamp.now().startOfDay())
                        }

                        DeleteTrainingOption.DELETE_ALL_DAYS -> {
                            // The cast assumes this option only comes from the multi-activity
                            // workout path above.
                            presenter.deletePlanFromAllDays(presenter.selectedItem as DiaryWorkoutItem)
                        }

                        else -> {
                            presenter.deleteAllActivitiesFromItem()
                        }
                    }

                    // Tracked after OK for whichever delete option was chosen.
                    presenter.trackEvent(AnalyticsEvent.ACTION_ACTIVITY_DELETE)

                    dialog?.dismiss()
                }
            }
        }.show()
    }

    override fun onConfirmationRequired(confirmationText: String) {
        // Forwarded to the host; dropped when no listener is set.
        listener?.onConfirmationRequired(confirmationText)
    }

    override fun onNoContentActionClicked() {
        listener?.onNoContentActionClicked()
    }

    // Implemented by the host to receive events that this page does not handle itself.
    interface Listener {
        fun onConfirmationRequired(confirmationText: String)
        fun onNoContentActionClicked()
    }

    companion object
}
