/*
 * Hosts the home screen: a view pager of tab fragments switched only by a bottom navigation bar,
 * plus an expandable floating action menu for starting flows. In onCreate the two injected
 * presenters, HomePresenter and HomeNavigationPresenter, get this activity as their view. They
 * then push tabs, badges, fab items, messages and calendar redirects into it, while the activity
 * forwards tab clicks, resume and pause, and activity results back to them. Launch intents go
 * through handleDeeplinkIntent and onNewIntent. A calendar redirect that arrives before any tabs
 * exist is parked in pendingRedirect until onResume. Calls to finish() are intercepted to collapse
 * the menu or return to the first tab before really closing.
 */
package velrato.android.virtuagym.presentation.screen.home.overview.view

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.HapticFeedbackConstants
import android.view.ViewTreeObserver
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationViewPager
import com.google.android.material.snackbar.Snackbar
import velrato.android.activity_core.domain.model.activityeditabledata.ActivityFlowConfig
import velrato.android.common.data.analytics.AnalyticsEvent
import velrato.android.common.data.analytics.AnalyticsParameterBuilder
import velrato.android.common.data.analytics.AnalyticsParameterEvent
import velrato.android.common.data.analytics.NotificationAnalyticsEvent
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.domain.UserDetails
import velrato.android.common.domain.branding.PrimaryColor
import velrato.android.common.extensions.getNavigationBarHeight
import velrato.android.common.extensions.onClickNoDouble
import velrato.android.common.presentation.widget.dialog.DialogFactory
import velrato.android.features.vod.presentation.screen.detail.view.VideoWorkoutDetailActivity
import velrato.android.logging.Logger
import velrato.android.virtuagym.data.injection.Injector
import velrato.android.virtuagym.presentation.base.FitnessBaseActivity
import velrato.android.virtuagym.presentation.navigation.DeeplinkHandler
import velrato.android.virtuagym.presentation.screen.diary.overview.model.DiaryModifiedActivitiesData
import velrato.android.virtuagym.presentation.screen.home.community.view.HomeCommunityFragment
import velrato.android.virtuagym.presentation.screen.home.myplan.view.HomeMyPlanFragment
import velrato.android.virtuagym.presentation.screen.home.overview.model.NavigationItem
import velrato.android.virtuagym.presentation.screen.home.overview.presenter.HomeNavigationPresenter
import velrato.android.virtuagym.presentation.screen.home.overview.presenter.HomePresenter
import velrato.android.virtuagym.presentation.screen.schedule.detail.view.ScheduleEventDetailActivity
import velrato.android.virtuagym.presentation.widget.bottomnavigation.BottomNavigationBar
import velrato.android.virtuagym.presentation.widget.bottomnavigation.model.BottomNavigationItem
import velrato.android.virtuagym.presentation.widget.calendar.view.CalendarWidget
import velrato.android.virtuagym.presentation.widget.navigationfab.BrandAwareNavigationFab
import velrato.android.virtuagym.presentation.widget.navigationfab.NavigationFabItemHolder
import velrato.android.virtuagym.presentation.widget.stream.model.StreamItem
import velrato.android.virtuagym.pro.base54.R
import java.util.ArrayList
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_home.*

class HomeActivity : FitnessBaseActivity(), HomePresenter.View, HomeNavigationPresenter.View,
    AHBottomNavigation.OnTabSelectedListener {

    companion object {
        /**
         * Builds an intent back to this screen with the notification flag. handleDeeplinkIntent
         * reads that flag only when the intent's action is ACTION_VIEW, and this method sets no
         * action.
         */
        fun createNotificationIntent(context: Context, consumed: Boolean): Intent {
            val intent = Intent(context, HomeActivity::class.java)
            intent.putExtra("extra_opened_from_notification", consumed)

            return intent
        }


        /**
         * Opens the My Plan calendar on a given day. With CLEAR_TOP plus SINGLE_TOP, a running
         * instance gets the intent through onNewIntent, which reads the day back as a Serializable
         * Timestamp and turns it into a calendar redirect.
         */
        fun createCalendarIntent(context: Context, day: Timestamp, onMonthView: Boolean): Intent {
            val intent = Intent(context, HomeActivity::class.java)
            intent.putExtra("extra_open_on_calendar_widget_day", day)
            intent.putExtra("extra_open_on_calendar_widget_month_view", onMonthView)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)

            return intent
        }
    }

    @Inject
    lateinit var presenter: HomePresenter

    @Inject
    lateinit var navigationPresenter: HomeNavigationPresenter

    @Inject
    lateinit var deeplinkHandler: DeeplinkHandler

    @Inject
    lateinit var primaryColor: PrimaryColor

    @Inject
    lateinit var dialogFactory: DialogFactory

    // Replaced on every setupViewPager call, which happens in onCreate and in resetScreen.
    lateinit var homeAdapter: HomeAdapter

    // Set in onCreate. When true, onResume re-selects the current tab, clamped to the item count,
    // to keep the bar and the pager in step after recreation.
    var hasSavedState = false

    // The one snackbar this activity tracks. Each show method dismisses it before making a new
    // one, so only one message from here is visible at a time.
    var currentSnackbar: Snackbar? = null

    // A calendar redirect that arrived through onNewIntent before any navigation items existed.
    // onResume hands it to the presenter and clears it.
    var pendingRedirect: CalendarWidget.RedirectData? = null

    // Moves the pager and the bar together without animation. Both must be set because swiping
    // between pages is disabled in setupViewPager.
    override fun setCurrentTab(position: Int) {
        findViewById<AHBottomNavigationViewPager>(R.id.view_pager).setCurrentItem(position, false)
        findViewById<BottomNavigationBar>(R.id.bottom_navigation).setCurrentItem(position, false)
    }

    // Backing list for HomeAdapter.getCount and getItem. It starts empty and only
    // setNavigationTabs replaces it.
    var navigationItems: List<BottomNavigationItem> = ArrayList()

    // Writes the position into the extras of this activity's current intent rather than into saved
    // instance state.
    override fun saveSelectedTab(position: Int) {
        intent.putExtra("extra_selected_tab_position", position)
    }

    // Fragments are removed synchronously before the new adapter is attached. Otherwise the new
    // adapter's getItem, which reuses fragments still held by the fragment manager, would hand
    // back the old tab fragments.
    override fun resetScreen() {
        removeAllFragments()
        setupViewPager()
    }

    // Returns null when the presenter isn't injected yet, when no navigation item holds a
    // HomeMyPlanFragment, or when that fragment has no view. Fab actions then fall back to now.
    override fun getCalendarSelectedDay(): Timestamp? {
        if (!::navigationPresenter.isInitialized) return null

        val myPlanItem = navigationPresenter.navigationItems.firstOrNull { item ->
            item.fragment is HomeMyPlanFragment
        } ?: return null

        return (myPlanItem.fragment as HomeMyPlanFragment).view?.findViewById<CalendarWidget>(R.id.calendar_widget)?.selectedDay
    }

    // commitNow applies each removal immediately, so code that runs next sees the fragments
    // already gone.
    private fun removeAllFragments() {
        for (fragment in supportFragmentManager.fragments) {
            supportFragmentManager.beginTransaction().remove(fragment).commitNow()
        }
    }

    // Order matters here: injection comes before presenter.view is assigned, and both presenters
    // have their view set before onViewCreated and before the launch intent is handled.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        Injector.obtain(this).inject(this)

        setNavigationBarColor(R.color.white, screen_container)

        // The adapter is created while navigationItems may still be empty, in which case getCount
        // is 0 until setNavigationTabs fills the list.
        setupViewPager()

        val bottomNavigationHeight = resources.getDimension(R.dimen.bottom_navigation_height)

        // The fab's fragment layer is sized against the bottom navigation height in pixels. toInt
        // truncates, so 56.8 becomes 56.
        fab_button.setupFragmentLayer(screen_container, bottomNavigationHeight.toInt())

        fab_button.isHapticFeedbackEnabled = true
        fab_button.onClickNoDouble {
            fab_button.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)

            // The analytics event fires only when opening the menu. It checks the flag before the
            // toggle below flips it, so collapsing sends nothing.
            if (!presenter.isNavigationFabExpanded) {
                val analyticsEventBuilder = AnalyticsParameterBuilder()
                analyticsEventBuilder.add(AnalyticsParameterEvent.METHOD, "plus_icon")

                presenter.analyticsInteractor.trackEvent(AnalyticsEvent.ACTION_FAB_MENU_CLICKED, analyticsEventBuilder)
            }

            if (presenter.isNavigationFabExpanded) {
                presenter.collapseNavigationFab()
            } else {
                presenter.expandNavigationFab()
            }
        }

        bottom_navigation.setForceTint(true)
        bottom_navigation.setBehaviorTranslationEnabled(false)
        bottom_navigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW)
        // 0 as an ARGB colour is fully transparent, leaving the bar's own background to the holder
        // views.
        bottom_navigation.setDefaultBackgroundColor(0)
        bottom_navigation.setOnTabSelectedListener(this)
        bottom_navigation.setNotificationBackgroundColor(resources.getColor(R.color.error))

        // The bottom padding equals the system navigation bar height, and the app bar grows by the
        // same amount. For example, 56 px of tabs plus a 48 px system bar gives a 104 px app bar,
        // with the tabs sitting above the system bar.
        bottom_navigation_holder.setPadding(0, 0, 0, getNavigationBarHeight())
        bottom_app_bar.layoutParams.height = (resources.getDimension(R.dimen.bottom_navigation_height) + getNavigationBarHeight()).toInt()

        // Hands the insets straight to the fab's default handling and returns that result.
        fab_button.setOnApplyWindowInsetsListener { view, insets ->
            view.onApplyWindowInsets(insets)
        }

        // Clears fragments the manager may have restored from saved state.
        // HomeAdapter.restoreState is empty, so tab fragments are rebuilt from navigationItems
        // instead.
        removeAllFragments()

        val decorView = window.decorView
        // The listener removes itself on the first pre-draw and returns true, so that frame still
        // draws. It has no other effect.
        decorView.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                decorView.viewTreeObserver.removeOnPreDrawListener(this)
                return true
            }
        })

        presenter.view = this
        navigationPresenter.view = this
        // onViewCreated runs only on a fresh start. After recreation the presenters are only
        // resumed in onResume.
        if (savedInstanceState == null) presenter.onViewCreated()

        hasSavedState = savedInstanceState != null

        // Any exception from handling the launch intent is logged, together with the class of the
        // forwarded target intent, instead of ending onCreate with a crash.
        try {
            handleDeeplinkIntent()
        } catch (exception: Exception) {
            val targetIntent = intent.getParcelableExtra<Intent?>("extra_target_intent")
            Logger.d("intent class: " + targetIntent?.javaClass.toString())
            Logger.error(exception)
        }
    }

    // Acts only on ACTION_VIEW intents. The notification branch needs both the notification flag
    // and a logged-in user. If it doesn't forward a target, handling falls through to the intent's
    // data URI.
    private fun handleDeeplinkIntent() {
        if (Intent.ACTION_VIEW == intent.action) {
            if (intent.getBooleanExtra("extra_opened_from_notification", false) && UserDetails(this).isLoggedIn) {
                val notificationData = intent.getSerializableExtra("extra_notifications_analytics_data") as NotificationAnalyticsEvent?
                val notificationIntent = intent.getParcelableExtra<Intent?>("extra_target_intent")
                // Any app can send this intent, so only the screens the app's own notifications open are handed on.
                if (notificationIntent != null && notificationIntent.resolveActivity(packageManager) in listOf(ComponentName(this, HomeActivity::class.java), ComponentName(this, ScheduleEventDetailActivity::class.java))) {
                    // The resume-from-notification event is tracked only when analytics data came
                    // with the intent, but the target is forwarded either way.
                    notificationData?.let { presenter.analyticsInteractor.trackEvent(AnalyticsEvent.ACTION_APP_RESUME_WITH_NOTIFICATION, it.toAnalyticsParameters()) }
                    // Goes through onNewIntent, which turns a calendar-day extra into a redirect
                    // or else starts the target as an activity.
                    onNewIntent(notificationIntent)
                    return
                }
            }

            intent.data?.let {
                deeplinkHandler.handleDeeplink(it, null)
                // Cleared only after a data URI has been passed to the deeplink handler. It stays
                // untouched when there is no URI or when a notification target was forwarded.
                checkEntryIntent = false
            }
        }
    }

    private fun setupViewPager() {
        homeAdapter = HomeAdapter(supportFragmentManager)
        findViewById<AHBottomNavigationViewPager>(R.id.view_pager).adapter = homeAdapter
        // Keeps up to five pages on each side of the current one alive, so tab fragments keep
        // their views when switching tabs.
        findViewById<AHBottomNavigationViewPager>(R.id.view_pager).offscreenPageLimit = 5
        findViewById<AHBottomNavigationViewPager>(R.id.view_pager).setPagingEnabled(false)
    }

    // Each call does exactly one step. If the fab menu is expanded it is collapsed. Otherwise, on
    // the first tab the screen really closes. On any other tab the first tab is selected. So from
    // tab 2 with the menu open, it takes three calls to close the screen.
    override fun finish() {
        with(presenter) {
            when {
                isNavigationFabExpanded -> collapseNavigationFab()
                view.isFirstTabSelected() -> view.closeScreen()
                else -> view.selectFirstTab()
            }
        }
    }

    // Calls the base finish directly, skipping the override above.
    override fun closeScreen() = super.finish()

    // Each item click resolves its day from the My Plan calendar's selected day, or now if there
    // is none. The menu is collapsed after any item.
    override fun setFabItems(items: List<NavigationItem>) {
        val creationParentListener = object : NavigationFabItemHolder.Listener {
            override fun onItemClicked(item: NavigationItem) {
                val selectedTimestamp = presenter.view.getCalendarSelectedDay() ?: Timestamp.now()
                presenter.apply {
                    when (item) {
                        NavigationItem.SCHEDULE -> {
                            val today = Timestamp.now()
                            // A past selection is replaced by today. For example, a day selected
                            // yesterday at 15:00 is before today's start, so scheduling opens on
                            // today, while today or a future day is kept.
                            val selectedIsInPast = selectedTimestamp.isBefore(today.startOfDay())
                            if (selectedIsInPast) {
                                navigator.startScheduleFlow(null, today)
                            } else {
                                navigator.startScheduleFlow(null, selectedTimestamp)
                            }
                        }
                        NavigationItem.WORKOUTS -> {
                            navigator.startWorkoutFlow(selectedTimestamp, null)
                        }
                        NavigationItem.ACTIVITIES -> {
                            navigator.startActivityFlow(ActivityFlowConfig(timestamp = selectedTimestamp, fabEnabled = true), null)
                        }
                        NavigationItem.PROGRESS -> {
                            navigator.openProgress()
                        }
                        NavigationItem.NUTRITION -> {
                            foodAppNavigator.openFoodApp()
                        }
                        NavigationItem.QR_SCANNER -> {
                            navigator.openQrScanner(selectedTimestamp)
                        }
                        NavigationItem.HEART_RATE -> {
                            // The connect screen opens only when neither device reports being
                            // paired. If either one is paired, measuring starts.
                            if (!heartRateDevice.isPaired() && !neoHealthPulse.isPaired()) {
                                navigator.openHeartRateDeviceConnect()
                            }
                            else {
                                navigator.startHeartRateMeasure()
                            }
                        }
                        NavigationItem.CHALLENGES -> {
                            navigator.openChallenges()
                        }
                        NavigationItem.VIDEO_WORKOUT -> {
                            navigator.openVideoWorkouts(selectedTimestamp)
                        }
                    }
                    collapseNavigationFab()
                }
            }

            // Dismissing the menu without choosing an item only collapses it.
            override fun onDismissed() {
                presenter.collapseNavigationFab()
            }
        }

        findViewById<BrandAwareNavigationFab>(R.id.fab_button).setItems(items, creationParentListener)
    }

    override fun selectFirstTab() {
        findViewById<BottomNavigationBar>(R.id.bottom_navigation).setCurrentItem(0, true)
    }

    // Returns null before injection or when the tabs interactor finds no community item.
    override fun getCommunityFragment(): HomeCommunityFragment? {
        if (!::navigationPresenter.isInitialized) return null

        val communityTab = navigationPresenter.tabsInteractor.findCommunityNavItem()
        return communityTab?.fragment as HomeCommunityFragment?
    }

    // Despite the name, this does not reload anything. It only sets skipNextRefresh on each My
    // Plan calendar widget that currently has a view.
    override fun refreshCalendarWidgets() {
        if (::navigationPresenter.isInitialized) {
            navigationPresenter.navigationItems.forEach {
                if (it.fragment is HomeMyPlanFragment) {
                    (it.fragment as HomeMyPlanFragment).view?.findViewById<CalendarWidget>(R.id.calendar_widget)?.skipNextRefresh = true
                }
            }
        }
    }

    override fun applyBrandColors() {
        findViewById<BottomNavigationBar>(R.id.bottom_navigation).setAccentColor(primaryColor.getColor())
        findViewById<BottomNavigationBar>(R.id.bottom_navigation).setInactiveColor(ContextCompat.getColor(this, R.color.primary_grey))
    }

    override fun dismissSnackbar() {
        currentSnackbar?.dismiss()
    }

    override fun showIndefiniteMessage(message: String) {
        dismissSnackbar()
        val viewPager = findViewById<AHBottomNavigationViewPager>(R.id.view_pager)
        // The snackbar is anchored to the view pager and stays until dismissSnackbar or the next
        // message replaces it.
        currentSnackbar = Snackbar.make(viewPager, message, Snackbar.LENGTH_INDEFINITE)
        currentSnackbar?.show()
    }

    override fun showShortMessage(message: String) {
        dismissSnackbar()
        val viewPager = findViewById<AHBottomNavigationViewPager>(R.id.view_pager)
        // The "short" message actually uses LENGTH_LONG.
        currentSnackbar = Snackbar.make(viewPager, message, Snackbar.LENGTH_LONG)
        currentSnackbar?.show()
    }

    override fun showProgress(message: String) = showIndefiniteMessage(message)

    override fun showMessage(message: String) = showShortMessage(message)

    // Dismisses whatever snackbar is current, including a plain message, not only a progress one.
    override fun hideProgress() = dismissSnackbar()

    override fun showInfoMessage(message: String) = showIndefiniteMessage(message)

    override fun showErrorDialog(message: String) {
        dialogFactory.createMessageDialog(message).show()
    }

    // The position is clamped to the last index, so 5 with 4 items becomes 3. Clicks before
    // injection are ignored, and true is returned in every case.
    override fun onTabSelected(position: Int, wasSelected: Boolean): Boolean {
        if (::navigationPresenter.isInitialized) {
            val tabPosition = Math.min(position, findViewById<BottomNavigationBar>(R.id.bottom_navigation).getItemsCount() - 1)

            navigationPresenter.selectTab(tabPosition, wasSelected)
        }

        return true
    }

    override fun isFirstTabSelected(): Boolean {
        return findViewById<BottomNavigationBar>(R.id.bottom_navigation).getCurrentItem() == 0
    }

    // A count of zero or less clears the badge by setting an empty string, at the same clamped
    // position.
    override fun setTabBadge(position: Int, notificationCount: Int) {
        val pos = Math.min(position, findViewById<BottomNavigationBar>(R.id.bottom_navigation).getItemsCount() - 1)

        if (notificationCount > 0) {
            findViewById<BottomNavigationBar>(R.id.bottom_navigation).setNotification(notificationCount.toString(), pos)
        } else {
            findViewById<BottomNavigationBar>(R.id.bottom_navigation).setNotification("", pos)
        }
    }

    override fun closeFabMenu() {
        findViewById<BrandAwareNavigationFab>(R.id.fab_button).collapse()
    }

    // Switches to each tab whose fragment is a HomeMyPlanFragment and redirects it. If there are
    // several, the last one stays selected.
    override fun openCalendarRedirect(redirectData: CalendarWidget.RedirectData) {
        if (::navigationPresenter.isInitialized) {
            navigationPresenter.navigationItems.forEachIndexed { index, item ->
                if (item.fragment is HomeMyPlanFragment) {
                    findViewById<BottomNavigationBar>(R.id.bottom_navigation).setCurrentItem(index)
                    (item.fragment as HomeMyPlanFragment).redirectToDay(redirectData)
                }
            }
        }
    }

    // The parameter shadows the activity's intent, and super.onNewIntent does not replace what
    // getIntent returns. An intent without a calendar day, such as a forwarded notification
    // target, is started as a new activity.
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        if (intent != null) {
            if (intent.hasExtra("extra_open_on_calendar_widget_day")) {
                val timestamp = intent.getSerializableExtra("extra_open_on_calendar_widget_day") as Timestamp
                val onMonthView = intent.getBooleanExtra("extra_open_on_calendar_widget_month_view", false)
                val redirectData = CalendarWidget.RedirectData(DiaryModifiedActivitiesData(timestamp), onMonthView)

                // The redirect is queued until onResume when the presenters aren't injected yet or
                // no tabs have been set.
                if (!::navigationPresenter.isInitialized || navigationPresenter.navigationItems.isEmpty()) {
                    pendingRedirect = redirectData
                } else {
                    presenter.redirectToCalendar(redirectData)
                }
            } else {
                startActivity(intent)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Results are routed by request code. super is called afterwards for every code, including
        // those not listed.
        when (requestCode) {
            // Refreshes today's diary after an activity was logged.
            3 -> {
                if (resultCode == RESULT_OK) {
                    refreshCalendarWidgets()

                    val modifiedData = DiaryModifiedActivitiesData(Timestamp.now(), 8, 1)
                    presenter.onDiaryDataModified(modifiedData, false)
                }
            }
            // Diary data modified in another screen.
            22 -> {
                // Null data, removed entries, or changes on another day go to onDiaryDataModified.
                // Only a non-removed change dated today goes to onActivityModifiedToday.
                if (resultCode == RESULT_OK && intent != null) {
                    val modifiedData = intent.getSerializableExtra("extra_diary_modified_data") as DiaryModifiedActivitiesData?
                    refreshCalendarWidgets()

                    if (modifiedData != null && !modifiedData.isRemoved && modifiedData.timestamp.isSameDay(Timestamp.now())) {
                        presenter.onActivityModifiedToday(modifiedData.timestamp, modifiedData.modificationType, modifiedData.localId, modifiedData.remoteId)
                    } else {
                        presenter.onDiaryDataModified(modifiedData, false)
                    }
                }
            }
            // Code 30 is forwarded only on RESULT_OK, while code 32 is forwarded for any result
            // code.
            30 -> {
                if (resultCode == RESULT_OK) {
                    presenter.onFlowResult(resultCode, intent)
                }
            }
            32 -> {
                presenter.onFlowResult(resultCode, intent)
            }
            // Used in calendar widget to go to a specific day in calendar.
            34 -> {
                if (resultCode == RESULT_OK && intent != null) {
                    val timestamp = intent.getSerializableExtra("extra_timestamp") as Timestamp

                    val modifiedData = DiaryModifiedActivitiesData(timestamp)
                    presenter.onDiaryDataModified(modifiedData, false)
                }
            }
            31 -> {
                presenter.onActivityBrowserResult(resultCode, intent)
            }
            // Log activity with video workout.
            36 -> {
                if (resultCode == RESULT_OK && intent != null) {
                    val config = intent.getSerializableExtra("extra_flow_data") as VideoWorkoutDetailActivity.Config
                    // A video workout with no start timestamp is logged against now.
                    val day = config.startTimestamp ?: Timestamp.now()
                    val data = DiaryModifiedActivitiesData(day, 7, 1, videoWorkoutId = config.videoWorkoutId)
                    presenter.onDiaryDataModified(data, false)
                }
            }
            // Flow data bundled with the diary modifications.
            24 -> {
                if (resultCode == RESULT_OK && intent != null) {
                    val bundle = intent.getBundleExtra("extra_flow_data")
                    // A missing bundle skips both the widget refresh and the presenter call. A
                    // bundle without diary data still passes null to onDiaryDataModified.
                    if (bundle != null) {
                        val modifiedData = bundle.getSerializable("extra_diary_modified_data") as DiaryModifiedActivitiesData?
                        refreshCalendarWidgets()

                        presenter.onDiaryDataModified(modifiedData, false)
                    }
                }
            }
            // QR scanner result.
            5 -> {
                presenter.onQrScannerResult(requestCode, resultCode, intent)
            }

            // Refreshes the community stream.
            9 -> {
                if (resultCode == Activity.RESULT_OK) {
                    getCommunityFragment()?.refreshStream()
                }
            }

            // Location settings result.
            15 -> {
                presenter.onLocationSettingsResult(resultCode == Activity.RESULT_OK)
            }

            // Updated stream item.
            17 -> {
                // The stream item is updated only when the extra is present, the result is OK and
                // the item is not null.
                if (intent != null && intent.hasExtra("extra_stream_item")) {
                    if (resultCode == Activity.RESULT_OK) {
                        val modifiedStreamItem = intent.getSerializableExtra("extra_stream_item") as StreamItem?

                        modifiedStreamItem?.let {
                            getCommunityFragment()?.updateStreamItem(it)
                        }
                    }
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, intent)
    }

    // Runs both presenters' resume hooks before brand colours, tab re-sync and any pending
    // redirect, so the redirect is handled after both presenters resumed.
    override fun onResume() {
        super.onResume()

        navigationPresenter.onViewResumed()

        presenter.onViewResumed()

        applyBrandColors()

        if (hasSavedState && findViewById<BottomNavigationBar>(R.id.bottom_navigation).getItemsCount() > 0) {
            // Clamps the current tab to the last index. With 3 items and a remembered position of
            // 4, tab 2 is selected in both the bar and the pager.
            val pos = Math.min(findViewById<BottomNavigationBar>(R.id.bottom_navigation).getCurrentItem(), findViewById<BottomNavigationBar>(R.id.bottom_navigation).getItemsCount() - 1)
            findViewById<BottomNavigationBar>(R.id.bottom_navigation).setCurrentItem(pos)
            findViewById<AHBottomNavigationViewPager>(R.id.view_pager).setCurrentItem(pos)
        }

        pendingRedirect?.let {
            presenter.redirectToCalendar(it)
            pendingRedirect = null
        }
    }

    // Pause order is the reverse of resume: HomePresenter first, then the navigation presenter.
    override fun onPause() {
        super.onPause()

        presenter.onViewPaused()
        navigationPresenter.onViewPaused()
    }

    // Badges on the old items are cleared before they are removed. With no items yet, the range
    // 0..-1 is empty and nothing is cleared.
    override fun setNavigationTabs(items: List<BottomNavigationItem>) {
        // Reset previously set badges
        for (position in 0..findViewById<BottomNavigationBar>(R.id.bottom_navigation).getItemsCount() - 1) {
            setTabBadge(position, 0)
        }

        findViewById<BottomNavigationBar>(R.id.bottom_navigation).removeAllItems()
        navigationItems = items
        findViewById<BottomNavigationBar>(R.id.bottom_navigation).addItems(navigationItems)
    }

    // Supplies tab fragments for the pager, preferring fragments the manager already holds at that
    // index over those in navigationItems.
    inner class HomeAdapter(val fragmentManager: FragmentManager) : FragmentStatePagerAdapter(fragmentManager) {

        override fun getCount(): Int = navigationItems.size

        override fun getItem(position: Int): Fragment {
            val fragments = fragmentManager.fragments
            if (!fragments.isEmpty() && position < fragments.size) {
                val fragment = fragments[position]
                if (fragment != null) return fragment
            }
            // Clamped to the last item, so position 4 with 3 items returns the fragment at index
            // 2.
            return navigationItems[Math.min(navigationItems.size - 1, position)].fragment
        }

        /**
         * Left empty so the pager never restores its saved fragment state. Tab fragments come only
         * from getItem.
         */
        override fun restoreState(state: Parcelable?, loader: ClassLoader?) {
        }

    }

}
