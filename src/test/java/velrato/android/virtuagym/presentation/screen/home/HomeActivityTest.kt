/*
 * Tests the home screen: its bottom tabs, the "+" menu, notifications that replay a target intent,
 * calendar intents, club Wi-Fi snackbars, the My plan day pages and the Explore tab's
 * pull-to-refresh. Most tests build HomeActivity with start(), which uses the app's launch intent
 * unless given another and then idles the main looper. Results are read from the visible views
 * through texts(), from the current snackbar through snackbarText(), and from the activities the
 * screen started. Where the outcome depends on who is signed in or on club features, that state is
 * written through UserDetails or shared preferences before the activity is built.
 */
package velrato.android.virtuagym.presentation.screen.home

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationViewPager
import com.google.android.material.snackbar.Snackbar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import velrato.android.activity_core.domain.db.activity.ActivityRepository
import velrato.android.activity_core.domain.model.activity.Activity
import velrato.android.activity_core.domain.model.activityeditabledata.ActivityFlowConfig
import velrato.android.common.VelratoAppBase
import velrato.android.common.domain.db.DatabaseHelper
import velrato.android.common.domain.model.club.ClubFeatures
import velrato.android.virtuagym.data.challenge.ChallengeRepository
import velrato.android.virtuagym.domain.extensions.findFragmentAt
import velrato.android.virtuagym.presentation.screen.activity.browser.view.ActivityBrowserActivity
import velrato.android.common.data.analytics.NotificationAnalyticsEvent
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.domain.UserDetails
import velrato.android.virtuagym.presentation.screen.home.explore.view.HomeExploreFragment
import velrato.android.virtuagym.presentation.screen.home.overview.presenter.MerakiWifiConnectListener
import velrato.android.virtuagym.presentation.screen.home.overview.view.HomeActivity
import velrato.android.virtuagym.presentation.screen.progress.overview.view.ProgressOverviewActivity
import velrato.android.virtuagym.presentation.screen.schedule.detail.view.ScheduleEventDetailActivity
import velrato.android.virtuagym.presentation.widget.bottomnavigation.BottomNavigationBar
import velrato.android.virtuagym.presentation.widget.calendar.children
import velrato.android.virtuagym.presentation.widget.calendar.day
import velrato.android.virtuagym.presentation.widget.calendar.view.CalendarWidget
import velrato.android.virtuagym.presentation.widget.calendar.view.daypager.view.CalendarDayPageFragment
import velrato.android.virtuagym.presentation.widget.calendar.shownMonth
import velrato.android.ui.activity.presentation.widget.monthcalendar.MonthCalendarBottomSheetFragment
import androidx.viewpager2.widget.ViewPager2
import android.os.SystemClock
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import android.view.MotionEvent
import velrato.android.virtuagym.pro.base54.R
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Ten steps of 50 ms advance the paused main looper by 500 ms, enough for posted UI work in
     * these flows.
     */
    private fun idle() = repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }

    /**
     * The default is the package's launch intent; the non-null assertion fails if the manifest
     * declares no launcher entry.
     */
    private fun start(intent: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!): HomeActivity =
        Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get().also { idle() }

    /**
     * Walks the tree depth first in child order. Any subtree that is not shown contributes
     * nothing, so hidden tabs or menus never leak text into a result.
     */
    private fun texts(view: View): List<String> = when {
        // isShown is false if this view or any ancestor is not VISIBLE, which prunes the whole
        // branch here.
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Returns null both when there is no snackbar and when the last one has been dismissed, so a
     * test can assert it is gone.
     */
    private fun snackbarText(activity: HomeActivity): String? = activity.currentSnackbar
        ?.takeIf { it.isShownOrQueued }
        ?.view?.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

    @Test
    fun startShowsTheTabsAndATabShowsItsFragment() {
        val activity = start()
        val bar = activity.findViewById<BottomNavigationBar>(R.id.bottom_navigation)
        // Only the three tab labels are visible in the bar, in this order.
        assertEquals(listOf("My plan", "Community", "Explore"), texts(bar))
        assertTrue(activity.findViewById<CalendarWidget>(R.id.calendar_widget).isShown)

        (bar.getChildAt(2)).performClick()
        idle()

        assertEquals(2, activity.findViewById<AHBottomNavigationViewPager>(R.id.view_pager).currentItem)
        // The tab's fragment comes from the navigation presenter's item list, at the same index as
        // the pager page.
        val explore = activity.navigationPresenter.navigationItems[2].fragment as HomeExploreFragment
        assertTrue(explore.isExploreTabSelected())
        assertEquals("Search workouts, exercises and classes", explore.requireView().findViewById<TextView>(R.id.search_bar).hint)

        // Back goes to the first tab first, then leaves.
        activity.finish()
        assertEquals(0, bar.getCurrentItem())
        assertFalse(activity.isFinishing)
        activity.finish()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun plusMenuEntryStartsItsFlow() {
        // Registering a resolver for the scanner action makes the scan entry find a handler
        // instead of taking a no-scanner path.
        val scan = Intent("com.google.zxing.client.android.SCAN")
        shadowOf(app.packageManager).addResolveInfoForIntent(scan, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "scanner"; name = "Scan" }
        })
        val activity = start()
        fun choose(title: String) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // past the "+" button's double-tap guard
            activity.findViewById<View>(R.id.fab_button).performClick()
            // The choice is made by visible text inside the screen container; single() fails if
            // none or several shown views match.
            activity.findViewById<ViewGroup>(R.id.screen_container).findViewsWithText(title).single().performClick()
        }

        choose("Scan QR code")
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals("com.google.zxing.client.android.SCAN", started.intent.action)
        // Request code 5 is how the screen later recognises the scan result.
        assertEquals(5, started.requestCode)
        // Picking an entry collapses the "+" menu again.
        assertFalse(activity.presenter.isNavigationFabExpanded)

        choose("Track progress")
        assertEquals(ComponentName(app, ProgressOverviewActivity::class.java), shadowOf(activity).nextStartedActivity.component)

        // no heart rate monitor on this device: the menu says so instead of measuring
        choose("Track heart rate")
        assertEquals("This device has no heart rate sensor.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
    }

    /**
     * Uses the platform search, which finds views whose text contains the given text, ignoring
     * case. Only shown views are kept, because the collapsed menu's entries may still be in the
     * tree.
     */
    private fun ViewGroup.findViewsWithText(text: String): List<View> =
        ArrayList<View>().also { findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.filter { it.isShown }

    @Test
    fun notificationReplaysItsTargetOnlyForASignedInUser() {
        // The target is an event-detail intent for event "e1"; the notification carries it so the
        // home screen can start it.
        val target = ScheduleEventDetailActivity.newIntent(app, "e1", 7)
        // A fresh notification intent is built for each launch, so the two starts do not share one
        // instance.
        fun notification() = HomeActivity.createNotificationIntent(app, true).apply {
            action = Intent.ACTION_VIEW
            putExtra("extra_target_intent", target)
            putExtra("extra_notifications_analytics_data", NotificationAnalyticsEvent("Time to train", "reminder", "local", null))
        }

        // With nobody signed in, the target is not started.
        assertNull(shadowOf(start(notification())).nextStartedActivity)

        UserDetails(app).signIn(7, "member@example.com")
        val started = shadowOf(start(notification())).nextStartedActivity
        assertEquals(ComponentName(app, ScheduleEventDetailActivity::class.java), started.component)
        // The replayed intent keeps its extras, so the event id arrives unchanged.
        assertEquals("e1", started.getStringExtra("extra_event_id"))
    }

    @Test
    fun aCalendarNotificationDoesNotPullTheCalendarBackOnEveryReturn() {
        UserDetails(app).signIn(7, "member@example.com")
        val notification = HomeActivity.createNotificationIntent(app, true).apply {
            action = Intent.ACTION_VIEW
            // The target is a calendar intent for three days ahead.
            putExtra("extra_target_intent", HomeActivity.createCalendarIntent(app, Timestamp.now().plusDays(3), false))
        }
        val controller = Robolectric.buildActivity(HomeActivity::class.java, notification).setup()
        idle()
        val pager = controller.get().findViewById<ViewPager2>(R.id.day_pager_inner)
        // Moving the pager one page stands for the user going to another day after the
        // notification opened the calendar.
        pager.setCurrentItem(pager.currentItem + 1, false) // the user moves on to another day
        idle()
        val shown = controller.get().findViewById<CalendarWidget>(R.id.calendar_widget).selectedDay

        // A full pause-stop-start-resume cycle keeps the same intent, so replaying it again would
        // pull the calendar back to day +3.
        controller.pause().stop().start().resume()
        idle()

        assertTrue(controller.get().findViewById<CalendarWidget>(R.id.calendar_widget).selectedDay.isSameDay(shown))
    }

    @Test
    fun calendarIntentJumpsTheCalendarToItsDay() {
        // Built without an intent, so the activity starts from the test runner's default.
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val activity = controller.get()
        // Switching to tab 1 first makes the jump back to tab 0 visible in the assertion.
        activity.findViewById<BottomNavigationBar>(R.id.bottom_navigation).getChildAt(1).performClick()
        val day = Timestamp.now().plusDays(3)

        // newIntent delivers the calendar intent to the running activity, as a second launch into
        // an existing screen would.
        controller.newIntent(HomeActivity.createCalendarIntent(app, day, false))
        idle()

        assertEquals(0, activity.findViewById<AHBottomNavigationViewPager>(R.id.view_pager).currentItem)
        assertTrue(activity.findViewById<CalendarWidget>(R.id.calendar_widget).selectedDay.isSameDay(day))
    }

    @Test
    fun wifiMessagesGoToTheHomeScreen() {
        val activity = start()
        // The listener reports Wi-Fi events to the home presenter, which owns the snackbar.
        val listener = MerakiWifiConnectListener(activity.presenter)

        listener.onConnecting()
        assertEquals("Connecting to the club's Wi-Fi…", snackbarText(activity))
        // The connecting message stays up indefinitely until a later event replaces it.
        assertEquals(Snackbar.LENGTH_INDEFINITE, activity.currentSnackbar!!.duration)

        listener.onConnectionError()
        // An error replaces the connecting text on the current snackbar.
        assertEquals("Could not connect to the club's Wi-Fi network", snackbarText(activity))

        listener.onConnected()
        idle()
        // After a successful connection and an idle, no snackbar is shown or queued.
        assertNull(snackbarText(activity))
    }

    @Test
    fun myPlanDayPageAddsOnItsEmptyDayAndTellsWhatAMoveDid() {
        UserDetails(app).signIn(1, "member@example.com")
        val activity = start()
        val pager = activity.findViewById<ViewPager2>(R.id.day_pager_inner)
        // The test treats the pager's starting page as today, so two pages on is now + 2 days,
        // matching day below.
        pager.setCurrentItem(pager.currentItem + 2, false)
        idle()
        val page = pager.findFragmentAt(activity.supportFragmentManager, pager.currentItem) as CalendarDayPageFragment
        val day = Timestamp.now().plusDays(2)

        // An empty day shows a no-content button that opens the activity browser for a result,
        // with request code 31 and that day's timestamp in the flow config.
        page.requireView().findViewById<View>(R.id.no_content_button).performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ComponentName(app, ActivityBrowserActivity::class.java), started.intent.component)
        assertEquals(31, started.requestCode)
        assertTrue((started.intent.getSerializableExtra(ActivityBrowserActivity.EXTRA_ACTIVITY_FLOW_CONFIG) as ActivityFlowConfig).timestamp!!.isSameDay(day))

        // A "Run" activity for user 1 on that day; refreshSelectedDay reloads the page so it
        // appears in the list.
        ActivityRepository(DatabaseHelper(app)).save(Activity("a", "s", 0, day.millis, 0, 0, 0.0, emptyList(), userId = 1, title = "Run"))
        activity.findViewById<CalendarWidget>(R.id.calendar_widget).refreshSelectedDay()
        idle()
        // Tapping the first row opens the page's action sheet.
        page.requireView().findViewById<ViewGroup>(R.id.list).getChildAt(0).performClick()
        idle()
        // The move action is found by its resource string rather than by position in the sheet.
        page.actionsSheet.requireView().let { it as ViewGroup }.children().first { (it as TextView).text == activity.getString(R.string.calendar_action_move) }.performClick()
        idle()
        // Choosing day 1 of the month the calendar sheet shows is the move target; the snackbar
        // then names the activity that moved.
        activity.supportFragmentManager.fragments.filterIsInstance<MonthCalendarBottomSheetFragment>().single()
            .requireView().findViewById<ViewPager2>(R.id.view_pager).shownMonth().day(1).performClick()
        idle()
        assertTrue(snackbarText(activity)!!.startsWith("Run moved to "))
    }

    @Test
    fun myPlanShowsTheUsersCardsWhenTheClubSwitchesThemOn() {
        // Club features are stored in their own preferences file; commit() writes them before the
        // activity is built.
        app.getSharedPreferences(ClubFeatures.PREFERENCES, 0).edit().putBoolean(ClubFeatures.KEY_PROGRESS_TRACKER, true)
            .putBoolean(ClubFeatures.KEY_BODY_METRICS, true).putBoolean(ClubFeatures.KEY_NUTRITION, true).commit()
        VelratoAppBase.prefs.setBoolean("feature.clients_can_view_credits", true)
        // The calendar widget's parent is the My plan container; its visible children are checked
        // by class name, in order.
        val myPlan = start().findViewById<View>(R.id.calendar_widget).parent as ViewGroup
        assertEquals(listOf("CalendarWidget", "CurrentWorkoutPlanCard", "ProgressCard", "BodyCompositionCard", "NutritionPlanCard", "HomeMeProductsCard"),
            myPlan.children().filter { it.isShown }.map { it.javaClass.simpleName })
    }

    @Test
    fun exploresPullToRefreshListsAChallengeAddedMeanwhile() {
        UserDetails(app).signIn(1, "member@example.com")
        val activity = start()
        activity.findViewById<BottomNavigationBar>(R.id.bottom_navigation).getChildAt(2).performClick()
        idle()
        val explore = activity.navigationPresenter.navigationItems[2].fragment.requireView()
        // The challenge is saved after the tab has loaded, so it can only appear through the
        // refresh.
        ChallengeRepository(DatabaseHelper(app)).saveChallenge(5, "Plank month")

        // a finger pulls the list down
        val refresh = explore.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
        // One gesture: down at y = 100, then 20 moves of 40 px each, reaching y = 900 at step 20,
        // then up there; the pull is 800 px in total.
        val time = SystemClock.uptimeMillis()
        refresh.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100f, 100f, 0))
        for (step in 1..20) refresh.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE, 100f, 100f + step * 40, 0))
        refresh.dispatchTouchEvent(MotionEvent.obtain(time, time + 300, MotionEvent.ACTION_UP, 100f, 900f, 0))
        // The gesture alone must start refreshing before the listener is called by hand.
        assertTrue(refresh.isRefreshing)
        // the spinner's animation calls the listener at its end, on a drawn screen (none here)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        idle()

        assertTrue(texts(explore.findViewById(R.id.challenges)).contains("Plank month"))
    }
}
