/*
 * Coordinates the home screen's "+" menu and what comes back from the screens it starts. Results
 * from flows, the activity browser and the QR scanner arrive here. Diary changes become a calendar
 * redirect on the view, and scanned text goes to the deeplink handler. It also logs the home
 * screen view on resume, schedules reminders for a signed-in user when the view is created, and
 * collapses an open menu on pause. The view must be assigned before any of these run.
 */
package velrato.android.virtuagym.presentation.screen.home.overview.presenter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import rx.schedulers.Schedulers
import velrato.android.common.data.analytics.AnalyticsScreen
import velrato.android.common.data.analytics.FirebaseAnalyticsInteractor
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.domain.UserDetails
import velrato.android.virtuagym.data.notification.reminder.ReminderNotificationController
import velrato.android.virtuagym.presentation.navigation.DeeplinkHandler
import velrato.android.virtuagym.presentation.navigation.FoodAppNavigator
import velrato.android.virtuagym.presentation.navigation.Navigator
import velrato.android.virtuagym.presentation.screen.diary.detail.model.NeoHealthHeartRateInteractor
import velrato.android.virtuagym.presentation.screen.diary.overview.model.DiaryModifiedActivitiesData
import velrato.android.virtuagym.presentation.screen.home.community.view.HomeCommunityFragment
import velrato.android.virtuagym.presentation.screen.home.overview.model.NavigationItem
import velrato.android.virtuagym.presentation.widget.calendar.view.CalendarWidget
import velrato.android.virtuagym.pro.base54.R
import javax.inject.Inject

/** The home screen: the "+" menu and its flows, and the diary updates that come back from them. */
class HomePresenter @Inject constructor(
    val context: Context,
    val navigator: Navigator,
    val foodAppNavigator: FoodAppNavigator,
    val analyticsInteractor: FirebaseAnalyticsInteractor,
    private val deeplinkHandler: DeeplinkHandler,
    heartRateInteractor: NeoHealthHeartRateInteractor,
    private val userDetails: UserDetails,
    private val reminderNotificationController: ReminderNotificationController
) {

    /** The heart rate monitors the "+" menu measures with. */
    val heartRateDevice = heartRateInteractor.getPrimaryDevice()
    /**
     * Both devices are read once, when the presenter is built.
     */
    val neoHealthPulse = heartRateInteractor.getSecondaryDevice()

    lateinit var view: View

    /**
     * Set by expandNavigationFab and collapseNavigationFab, so onViewPaused knows whether a menu
     * is open and needs closing.
     */
    var isNavigationFabExpanded = false

    fun expandNavigationFab() {
        isNavigationFabExpanded = true
        view.setFabItems(FAB_ITEMS)
    }

    fun collapseNavigationFab() {
        isNavigationFabExpanded = false
        view.closeFabMenu()
    }

    fun redirectToCalendar(redirectData: CalendarWidget.RedirectData) {
        view.openCalendarRedirect(redirectData)
    }

    /** Shows the changed day in the plan's calendar; [openCalendar] opens its month view too. */
    fun onDiaryDataModified(data: DiaryModifiedActivitiesData?, openCalendar: Boolean) {
        // A null payload does nothing. Otherwise the view gets a redirect; for example, a change
        // passed with openCalendar true also opens the month view.
        data?.let { view.openCalendarRedirect(CalendarWidget.RedirectData(it, openCalendar)) }
    }

    fun onActivityModifiedToday(day: Timestamp, modificationType: Int, localId: Long?, remoteId: Long?) {
        // The change is wrapped with its local and remote ids and shown on its day without opening
        // the month view.
        onDiaryDataModified(DiaryModifiedActivitiesData(day, modificationType, localId = localId, remoteId = remoteId), false)
    }

    /** A flow that planned or logged something hands back its diary changes. */
    fun onFlowResult(resultCode: Int, data: Intent?) {
        // Cancelled or failed results are ignored. A missing extra casts to null and is dropped,
        // while an extra of another type makes the cast throw.
        if (resultCode == Activity.RESULT_OK) {
            onDiaryDataModified(data?.getSerializableExtra("extra_diary_modified_data") as DiaryModifiedActivitiesData?, false)
        }
    }

    fun onActivityBrowserResult(resultCode: Int, data: Intent?) = onFlowResult(resultCode, data)

    /** A scanned club QR code holds a link into the app. */
    fun onQrScannerResult(@Suppress("UNUSED_PARAMETER") requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            // The request code is not read. Any scanned text is parsed as a URI and handed to the
            // deeplink handler, and nothing happens when there is no result.
            data?.getStringExtra("SCAN_RESULT")?.let { deeplinkHandler.handleDeeplink(Uri.parse(it), null) }
        }
    }

    fun onLocationSettingsResult(granted: Boolean) {
        // Only a refusal is reported to the user; granting shows nothing.
        if (!granted) view.showShortMessage(context.getString(R.string.location_settings_required))
    }

    fun onViewResumed() {
        analyticsInteractor.trackScreen(AnalyticsScreen.HOME)
    }

    /** The app started (or a user signed in): a signed-in user's workout reminder and next class reminder are set. */
    fun onViewCreated() {
        // Nothing is scheduled for a signed-out user.
        if (!userDetails.isLoggedIn) return
        reminderNotificationController.scheduleWorkoutReminder()
        // Runs on the io scheduler, starting from now. The empty error callback drops failures
        // instead of letting RxJava throw OnErrorNotImplementedException.
        reminderNotificationController.scheduleClassReminder(Timestamp.now()).subscribeOn(Schedulers.io()).subscribe({}, {})
    }

    fun onViewPaused() {
        if (isNavigationFabExpanded) collapseNavigationFab()
    }

    interface View {
        fun applyBrandColors()
        fun closeFabMenu()
        fun closeScreen()
        fun dismissSnackbar()
        fun getCalendarSelectedDay(): Timestamp?
        fun getCommunityFragment(): HomeCommunityFragment?
        fun isFirstTabSelected(): Boolean
        fun openCalendarRedirect(redirectData: CalendarWidget.RedirectData)
        fun refreshCalendarWidgets()
        fun selectFirstTab()
        fun setFabItems(items: List<NavigationItem>)
        fun showErrorDialog(message: String)
        fun showIndefiniteMessage(message: String)
        fun showShortMessage(message: String)
        fun showProgress(message: String)
        fun showMessage(message: String)
        fun hideProgress()
        fun showInfoMessage(message: String)
    }

    companion object {
        /** The "+" entries. */
        val FAB_ITEMS = NavigationItem.values().toList()
    }
}
