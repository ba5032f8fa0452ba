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
import velrato.android.common.data.analytics.NotificationAnalyticsEvent
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.domain.UserDetails
import velrato.android.virtuagym.presentation.screen.home.explore.view.HomeExploreFragment
import velrato.android.virtuagym.presentation.screen.home.overview.presenter.MerakiWifiConnectListener
import velrato.android.virtuagym.presentation.screen.home.overview.view.HomeActivity
import velrato.android.virtuagym.presentation.screen.imagezoom.ImageZoomActivity
import velrato.android.virtuagym.presentation.screen.progress.overview.view.ProgressOverviewActivity
import velrato.android.virtuagym.presentation.widget.bottomnavigation.BottomNavigationBar
import velrato.android.virtuagym.presentation.widget.calendar.view.CalendarWidget
import velrato.android.virtuagym.pro.base54.R
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun idle() = repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }

    private fun start(intent: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!): HomeActivity =
        Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get().also { idle() }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun snackbarText(activity: HomeActivity): String? = activity.currentSnackbar
        ?.takeIf { it.isShownOrQueued }
        ?.view?.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

    @Test
    fun startShowsTheTabsAndATabShowsItsFragment() {
        val activity = start()
        val bar = activity.findViewById<BottomNavigationBar>(R.id.bottom_navigation)
        assertEquals(listOf("My plan", "Community", "Explore"), texts(bar))
        assertTrue(activity.findViewById<CalendarWidget>(R.id.calendar_widget).isShown)

        (bar.getChildAt(2)).performClick()
        idle()

        assertEquals(2, activity.findViewById<AHBottomNavigationViewPager>(R.id.view_pager).currentItem)
        val explore = activity.navigationPresenter.fragments[2].fragment as HomeExploreFragment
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
        val scan = Intent("com.google.zxing.client.android.SCAN")
        shadowOf(app.packageManager).addResolveInfoForIntent(scan, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "scanner"; name = "Scan" }
        })
        val activity = start()
        fun choose(title: String) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // past the "+" button's double-tap guard
            activity.findViewById<View>(R.id.fab_button).performClick()
            activity.findViewById<ViewGroup>(R.id.screen_container).findViewsWithText(title).single().performClick()
        }

        choose("Scan QR code")
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals("com.google.zxing.client.android.SCAN", started.intent.action)
        assertEquals(5, started.requestCode)
        assertFalse(activity.presenter.isNavigationFabExpanded)

        choose("Track progress")
        assertEquals(ComponentName(app, ProgressOverviewActivity::class.java), shadowOf(activity).nextStartedActivity.component)

        // no heart rate monitor on this device: the menu says so instead of measuring
        choose("Track heart rate")
        assertEquals("This device has no heart rate sensor.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
    }

    private fun ViewGroup.findViewsWithText(text: String): List<View> =
        ArrayList<View>().also { findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.filter { it.isShown }

    @Test
    fun notificationReplaysItsTargetOnlyForASignedInUser() {
        val target = Intent(app, ImageZoomActivity::class.java).putExtra("extra_image_id", "x")
        fun notification() = HomeActivity.createNotificationIntent(app, true).apply {
            action = Intent.ACTION_VIEW
            putExtra("extra_target_intent", target)
            putExtra("extra_notifications_analytics_data", NotificationAnalyticsEvent("Time to train", "reminder", "local", null))
        }

        assertNull(shadowOf(start(notification())).nextStartedActivity)

        UserDetails(app).signIn(7, "member@example.com")
        val started = shadowOf(start(notification())).nextStartedActivity
        assertEquals(ComponentName(app, ImageZoomActivity::class.java), started.component)
        assertEquals("x", started.getStringExtra("extra_image_id"))
    }

    @Test
    fun calendarIntentJumpsTheCalendarToItsDay() {
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val activity = controller.get()
        activity.findViewById<BottomNavigationBar>(R.id.bottom_navigation).getChildAt(1).performClick()
        val day = Timestamp.now().plusDays(3)

        controller.newIntent(HomeActivity.createCalendarIntent(app, day, false))
        idle()

        assertEquals(0, activity.findViewById<AHBottomNavigationViewPager>(R.id.view_pager).currentItem)
        assertTrue(activity.findViewById<CalendarWidget>(R.id.calendar_widget).selectedDay.isSameDay(day))
    }

    @Test
    fun wifiMessagesGoToTheHomeScreen() {
        val activity = start()
        val listener = MerakiWifiConnectListener(activity.presenter)

        listener.onConnecting()
        assertEquals("Connecting to the club's Wi-Fi…", snackbarText(activity))
        assertEquals(Snackbar.LENGTH_INDEFINITE, activity.currentSnackbar!!.duration)

        listener.onConnectionError()
        assertEquals("Could not connect to the club's Wi-Fi network", snackbarText(activity))

        listener.onConnected()
        idle()
        assertNull(snackbarText(activity))
    }
}
