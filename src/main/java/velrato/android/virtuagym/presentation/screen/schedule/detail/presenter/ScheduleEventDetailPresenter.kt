/*
 * Drives a class detail screen through its View interface. initialize stores an event and fills
 * every view element from it, and onResume fetches the event by the id the view supplies when no
 * event is held or needsRefresh is set. User actions map the event's state for the current user to
 * a booking, cancel or waiting-list call. request runs each call on the io scheduler and delivers
 * on the main thread, stores the returned event and by default shows it again. view must be
 * assigned before any method here runs, since each one reaches it.
 */
package velrato.android.virtuagym.presentation.screen.schedule.detail.presenter

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.domain.UserDetails
import velrato.android.common.domain.conversion.Duration
import velrato.android.common.domain.model.difficulty.Difficulty
import velrato.android.ui.activity.presentation.screen.activity.browser.Flow
import velrato.android.virtuagym.data.notification.reminder.ReminderNotificationController
import velrato.android.virtuagym.data.schedule.ScheduleApi
import velrato.android.virtuagym.domain.model.schedule.ScheduleEvent
import velrato.android.virtuagym.domain.model.schedule.ScheduleEventState.*
import velrato.android.virtuagym.presentation.navigation.Navigator
import java.io.IOException
import javax.inject.Inject

/** Loads a class, shows it and books, cancels or changes the user's place on its waiting list. */
class ScheduleEventDetailPresenter @Inject constructor(
    private val api: ScheduleApi,
    private val userDetails: UserDetails,
    private val navigator: Navigator,
    private val reminderNotificationController: ReminderNotificationController
) {

    /**
     * Set by the screen before initialize or onResume; as a lateinit, any earlier use throws.
     */
    lateinit var view: View
    /**
     * The event last stored; null until the first initialize or successful request. Actions do
     * nothing while it is null.
     */
    var event: ScheduleEvent? = null
        private set
    /**
     * Every network subscription of this presenter is added here, so a single unsubscribe on it
     * stops them all.
     */
    val subscriptions = CompositeSubscription()
    /**
     * When set, the next onResume reloads even though an event is held; onResume clears it again
     * before loading.
     */
    var needsRefresh = false

    fun initialize(event: ScheduleEvent) {
        this.event = event
        show(event)
    }

    fun onResume() {
        // Skips the load when an event is held and no refresh is asked for. With no event, it
        // loads whatever needsRefresh is.
        if (event != null && !needsRefresh) return
        needsRefresh = false
        view.showLoader()
        subscriptions.add(api.getEvent(view.getEventId()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                view.hideLoader()
                // A loaded event goes through initialize, so it is both stored and shown.
                initialize(it)
            }, {
                view.hideLoader()
                view.showLoadingFailedDialog()
            }))
    }

    fun onActionButtonClicked() {
        val event = event ?: return
        val userId = userDetails.getUserId()
        // The state is computed for the current user. For example, BOOKED cancels with no reason,
        // FULL joins the waiting list, and BOOKABLE joins. Any state not listed does nothing.
        when (event.getState(userId)) {
            BOOKED, BOOKED_LIMITED_CANCEL_TIME -> request(api.cancel(event.eventId, userId, null))
            TOO_LATE_TO_CANCEL -> view.showNotCancelableDialog()
            FULL -> request(api.joinWaitingList(event.eventId, userId))
            // On a successful join, request still stores the event, but instead of being shown
            // again it is handed back to the view as a diary result for Flow.SCHEDULE.
            BOOKABLE, ON_WAITING_LIST_BOOKABLE -> request(api.join(event.eventId, userId)) { view.returnDiaryResult(Flow.SCHEDULE, it) }
            else -> {}
        }
    }

    /**
     * The same cancel as the booked case in onActionButtonClicked, but it passes a reason string
     * to the api; does nothing when no event is held.
     */
    fun cancelEvent(technicalReason: String) {
        val event = event ?: return
        request(api.cancel(event.eventId, userDetails.getUserId(), technicalReason))
    }

    fun leaveWaitingList() {
        val event = event ?: return
        request(api.leaveWaitingList(event.eventId, userDetails.getUserId()))
    }

    /**
     * Opens a URL only when an event is held and its link is non-null.
     */
    fun onLinkClicked() {
        event?.link?.let { navigator.openUrl(it) }
    }

    /** A virtual class plays at its link. */
    fun onPlayClicked() = onLinkClicked()

    /**
     * onDone defaults to initialize, which stores and shows; callers pass another lambda to route
     * the result elsewhere. The loading dialog is dismissed on both success and error.
     */
    private fun request(call: Observable<ScheduleEvent>, onDone: (ScheduleEvent) -> Unit = { initialize(it) }) {
        view.showLoadingDialog()
        // Booked classes changed: the class reminder points at the next booked class again.
        subscriptions.add(call.doOnNext { reminderNotificationController.scheduleClassReminder(Timestamp.now()).subscribe({}, {}) }
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                view.dismissLoadingDialog()
                // The held event is replaced before onDone runs, so onDone and any later action
                // see the server's version.
                event = it
                onDone(it)
            }, {
                view.dismissLoadingDialog()
                // An IOException gets the generic network message; any other error shows its own
                // message, which may be null.
                if (it is IOException) view.showNetworkError() else view.showError(it.message)
            }))
    }

    /**
     * Fills the screen from the event. Optional parts (instructors, description, participants,
     * difficulty, credits) are set only when present, otherwise the view keeps whatever state it
     * already had.
     */
    private fun show(event: ScheduleEvent) {
        view.showHeaderHolder()
        view.showDetails()
        view.setTitle(event.name)
        // A null or empty image id uses the fallback image.
        if (event.imageId.isNullOrEmpty()) view.setFallbackImage() else view.setHeaderImage(event.imageId)
        if (event.instructors.isNotEmpty()) view.setInstructors(event.instructors)
        // A schedule name supplied by the view wins over the event's own.
        view.setSchedule(view.getScheduleName() ?: event.scheduleName)
        if (event.description.isNotEmpty()) view.setDescription(event.description)
        view.setDateTime(event.startTimestamp, event.duration)
        view.setLocation(event.location)
        // A maxParticipants of zero or less shows no participant count.
        if (event.maxParticipants > 0) view.showParticipants(event.participants.size, event.maxParticipants)
        view.setCalories(event.calories)
        event.difficulty?.let { view.setDifficulty(it) }
        if (event.credits > 0) view.setCredits(event.credits, event.serviceName)
        // An absent link is hidden, a locked link is shown disabled with its title, and any other
        // link is enabled.
        when {
            event.link == null -> view.hideEventLink()
            event.linkLocked -> view.disableLink(event.linkTitle)
            else -> view.enableLink(event.linkTitle)
        }
        // The play menu appears only for virtual events with an open link, matching onPlayClicked,
        // which opens that link.
        if (event.virtual && event.link != null && !event.linkLocked) view.enablePlayMenu()

        val state = event.getState(userDetails.getUserId())
        // BOOKABLE shows no status label; every other state shows one.
        if (state == BOOKABLE) view.hideStatusLabel() else view.setEventState(event)
        // The button appears for exactly the six states onActionButtonClicked acts on, so a
        // visible button always has an action or a dialog behind it.
        if (state in listOf(BOOKABLE, FULL, BOOKED, BOOKED_LIMITED_CANCEL_TIME, TOO_LATE_TO_CANCEL, ON_WAITING_LIST_BOOKABLE)) {
            view.setActionButtonText(event)
            view.showActionButton()
        } else {
            view.hideActionButton()
        }
        // The three waiting-list states show this button; ON_WAITING_LIST_BOOKABLE is in both
        // lists, so it shows both buttons.
        if (state in listOf(ON_WAITING_LIST_FULL, ON_WAITING_LIST_BOOKABLE, ON_WAITING_LIST_NOT_ENOUGH_CREDITS)) {
            view.showWaitingListButton()
        } else {
            view.hideWaitingListButton()
        }
    }

    /**
     * Inputs the presenter reads from the screen (event id, schedule name), plus a show, hide or
     * set call for each element and dialog.
     */
    interface View {
        fun getEventId(): String
        fun getClubId(): Long
        fun getScheduleName(): String?
        fun getEvent(): ScheduleEvent?
        fun showDetails()
        fun showHeaderHolder()
        fun enablePlayMenu()
        fun setTitle(title: String?)
        fun setHeaderImage(imageId: String)
        fun setFallbackImage()
        fun setInstructors(instructors: List<ScheduleEvent.Instructor>)
        fun setSchedule(schedule: String?)
        fun setDescription(description: String)
        fun showActionButton()
        fun hideActionButton()
        fun setActionButtonText(scheduleEvent: ScheduleEvent)
        fun showParticipants(participantsTotal: Int, maxParticipants: Int)
        fun setDateTime(start: Timestamp, duration: Duration)
        fun setLocation(location: String)
        fun setCalories(calorieTotal: Int)
        fun setDifficulty(difficulty: Difficulty)
        fun setCredits(creditsAmount: Int, creditName: String?)
        fun enableLink(linkTitle: String)
        fun disableLink(linkTitle: String)
        fun hideEventLink()
        fun setEventState(scheduleEvent: ScheduleEvent)
        fun hideStatusLabel()
        fun returnEventResult(event: ScheduleEvent)
        fun returnDiaryResult(flow: Flow, event: ScheduleEvent)
        fun showLoadingDialog()
        fun dismissLoadingDialog()
        fun showWaitingListButton()
        fun hideWaitingListButton()
        fun showNetworkError()
        fun showError(errorMessage: String?)
        fun goBack()
        fun showNotCancelableDialog()
        fun showCancelReasonPicker()
        fun showLoadingFailedDialog()
        fun finishWithTransition()
        fun showLoader()
        fun hideLoader()
    }
}
