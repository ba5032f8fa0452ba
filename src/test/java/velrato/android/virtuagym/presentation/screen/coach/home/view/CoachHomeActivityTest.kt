/*
 * Robolectric tests for the coach home screen: each test seeds storage through the same
 * repositories the screen reads, starts the activity with `start()`, and then drives it by clicks,
 * back presses or results. The helpers read what is on screen: `rows` gives a list's adapter items
 * as strings, and `texts` gives every TextView text under a view. `waitUntil` advances the main
 * looper while background work finishes. The nested `Contacts` provider stands in for the contacts
 * app, so a picked contact URI resolves to a name through the content resolver.
 */
package velrato.android.virtuagym.presentation.screen.coach.home.view

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.ContactsContract
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import velrato.android.activity_core.domain.db.activitydefinition.ActivityDefinitionRepository
import velrato.android.activity_core.domain.model.activitydefinition.ActivityDefinition
import velrato.android.activity_core.domain.model.activitydefinition.Type
import velrato.android.coaching.domain.db.CoachRepository
import velrato.android.coaching.domain.model.coachprofile.CoachClient
import velrato.android.common.domain.db.DatabaseHelper
import velrato.android.common.domain.model.difficulty.Difficulty
import velrato.android.common.presentation.widget.fab.BrandAwareFabMenu
import velrato.android.features.vod.presentation.screen.detail.view.VideoWorkoutDetailActivity
import velrato.android.virtuagym.pro.base54.R
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CoachHomeActivityTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Lazy, so the repository is built on first use and reads the same application database the
     * activity uses.
     */
    private val coaches by lazy { CoachRepository(DatabaseHelper(context)) }

    // A back press ends in finish(), which the screen overrides to close the menu or go to the first tab.
    @Test
    fun showsTheTabsAndBackFromALaterTabReturnsToTheFirst() {
        // Saved before `start()` so the client list already contains the row when the screen first
        // loads.
        coaches.saveClient(CoachClient(7, "Anna", null, false, true))
        val activity = start()
        val bar = activity.findViewById<AHBottomNavigation>(R.id.bottom_navigation)
        // Empty strings are dropped so that only labelled bottom bar items are compared, in bar
        // order.
        assertEquals(listOf("Clients", "Library"), texts(bar).filter { it.isNotEmpty() })
        assertEquals(listOf("Anna (invited)"), rows(activity, R.id.client_list))

        // Child 1 is the second bar item, so clicking it should move the pager to page 1.
        bar.getChildAt(1).performClick()
        assertEquals(1, pager(activity).currentItem)

        // The first finish on tab 1 resets both the pager and the bar to 0 and leaves the activity
        // running. Only the second finish, made from tab 0, really finishes it.
        activity.finish()
        assertEquals(0, pager(activity).currentItem)
        assertEquals(0, bar.getCurrentItem())
        assertFalse(activity.isFinishing)

        activity.finish()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backClosesTheOpenClientMenuFirst() {
        val activity = start()
        val menu = activity.findViewById<BrandAwareFabMenu>(R.id.fab_collapsed)
        // The test assumes the menu's last child is the button that opens it.
        menu.getChildAt(menu.childCount - 1).performClick()
        assertTrue(menu.isOpened)

        activity.finish()
        assertFalse(menu.isOpened)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun aPickedContactIsInvitedAsAClient() {
        // Registers the test provider under the contacts authority, so the resolver query for the
        // picked URI reaches it.
        Robolectric.setupContentProvider(Contacts::class.java, ContactsContract.AUTHORITY)
        val activity = start()
        val menu = activity.findViewById<BrandAwareFabMenu>(R.id.fab_collapsed)
        menu.getChildAt(menu.childCount - 1).performClick()
        activity.findViewById<View>(R.id.invite_from_contacts).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)

        // Contact id "3" is the only id for which the provider returns a row.
        val contact = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "3")
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(contact))
        // Saving the invited client happens asynchronously, so the test polls. `single()` then
        // also asserts that exactly one client was stored.
        waitUntil { coaches.getClients().firstOrNull()?.invited == true }
        assertEquals("Bea", coaches.getClients().single().name)
        // The list refreshes separately from the save, so it needs its own wait.
        waitUntil { rows(activity, R.id.client_list) == listOf("Bea (invited)") }
        assertEquals(listOf("Bea (invited)"), rows(activity, R.id.client_list))
    }

    @Test
    fun libraryResultsReachTheLibraryTab() {
        val activity = start()
        // With no adapter or an empty one, `rows` returns an empty list, so this holds before any
        // library data exists.
        assertEquals(emptyList<String>(), rows(activity, R.id.library_list))

        // The config carries three ids, so the toast after request code 36 counts three users.
        val config = VideoWorkoutDetailActivity.Config(5, null, listOf(1L, 2L, 3L))
        shadowOf(activity).callOnActivityResult(36, Activity.RESULT_OK, Intent().putExtra("extra_flow_data", config))
        assertEquals("Assigned to 3 users", ShadowToast.getTextOfLatestToast())

        // The definition is saved after start. It reaches the tab only because the result for
        // request code 31 makes the screen reload the library.
        ActivityDefinitionRepository(DatabaseHelper(context)).save(ActivityDefinition(9, "Squat", Type.STRENGTH, Difficulty.values()[0]))
        shadowOf(activity).callOnActivityResult(31, Activity.RESULT_OK, Intent())
        assertEquals(listOf("Squat"), rows(activity, R.id.library_list))
    }

    /** The contacts app's provider: one contact, Bea. */
    class Contacts : ContentProvider() {
        override fun onCreate() = true
        /**
         * The cursor has only a display-name column. It gets the single "Bea" row when the URI
         * ends in "3" and is empty for any other URI.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
            MatrixCursor(arrayOf(ContactsContract.Contacts.DISPLAY_NAME)).apply { if (uri.lastPathSegment == "3") addRow(arrayOf("Bea")) }
        /**
         * The remaining provider operations do nothing and return null or 0.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    private fun start(): CoachHomeActivity {
        // `setup()` runs create, start and resume. The looper is then idled so that work posted
        // during startup has run before any assertion.
        val activity = Robolectric.buildActivity(CoachHomeActivity::class.java, Intent(context, CoachHomeActivity::class.java)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun pager(activity: Activity) = activity.findViewById<ViewPager>(R.id.pager)

    private fun rows(activity: Activity, listId: Int): List<String> {
        // Each row is the adapter item's `toString()`, and a missing adapter yields no rows.
        val adapter = activity.findViewById<ListView>(listId).adapter ?: return emptyList()
        return (0 until adapter.count).map { adapter.getItem(it).toString() }
    }

    /**
     * Walks the view tree depth first, so texts come out in child order.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Polls for at most 10 seconds of wall time. Each round advances the main looper clock by 50
     * ms and sleeps 20 ms, so background threads can post their results. On timeout it returns
     * quietly and leaves the next assertion to fail.
     */
    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }
}
