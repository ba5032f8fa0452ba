/*
 * Tests the challenge overview screen against a real local database. Each test saves challenges
 * and participations through the repository, starts the activity, then runs the main looper until
 * the grid adapter holds the expected rows. rows flattens the adapter items into strings, with
 * headers prefixed by "# ", so a whole grid can be compared as one list. The user signed in before
 * each test decides which participations count as joined. Search, paging, failed loads, offline
 * starts and the explore card are checked the same way, by reading views and dialogs once the
 * looper has run.
 */
package velrato.android.virtuagym.presentation.screen.challenge

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import velrato.android.common.domain.UserDetails
import velrato.android.common.domain.db.DatabaseHelper
import velrato.android.virtuagym.data.challenge.ChallengeRepository
import velrato.android.virtuagym.presentation.screen.challenge.overview.grid.ChallengeGridAdapter
import velrato.android.virtuagym.presentation.screen.challenge.overview.grid.ChallengeSubHeaderItem
import velrato.android.virtuagym.presentation.screen.challenge.overview.model.ChallengeItem
import velrato.android.virtuagym.presentation.screen.challenge.overview.view.ChallengeOverviewActivity
import velrato.android.virtuagym.presentation.widget.card.explore.challenge.view.ChallengeExploreCard
import velrato.android.virtuagym.pro.base54.R
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ChallengeOverviewActivityTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Fixtures are written through this repository, and the screen under test later reads them
     * back.
     */
    private val repository = ChallengeRepository(DatabaseHelper(context))

    @Before
    fun signIn() {
        // Signs in as USER_ID, so only participations saved for USER_ID mark a challenge as
        // joined.
        UserDetails(context).signIn(USER_ID, "member@example.com")
    }

    /**
     * Every saved challenge gets a participation from USER_ID + 1 (4). The joined flag only adds
     * USER_ID's own participation.
     */
    private fun save(id: Long, title: String, joined: Boolean = false) {
        repository.saveChallenge(id, title)
        if (joined) repository.saveParticipation(id, USER_ID)
        // someone else's participation does not make it joined
        repository.saveParticipation(id, USER_ID + 1)
    }

    /**
     * Polls up to 200 rounds. Each round sleeps 5 ms so background work can progress, then
     * advances the paused main looper by 50 ms so posted results run. It returns as soon as done()
     * holds. Otherwise it falls through silently, and the assertion that follows reports the
     * mismatch. With { false } it always runs all 200 rounds.
     */
    private fun idleUntil(done: () -> Boolean) {
        repeat(200) {
            if (done()) return
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
    }

    // The Intent as Navigator.openChallenges builds it.
    private fun start(): ActivityController<ChallengeOverviewActivity> =
        Robolectric.buildActivity(ChallengeOverviewActivity::class.java, Intent(context, ChallengeOverviewActivity::class.java)).setup()

    private fun grid(activity: Activity) = activity.findViewById<RecyclerView>(R.id.grid)

    /**
     * Sub-headers become "# title". Every other item is cast to ChallengeItem, so an item of any
     * other type throws ClassCastException.
     */
    private fun rows(activity: Activity): List<String> = (grid(activity).adapter as ChallengeGridAdapter).items.map {
        when (it) {
            is ChallengeSubHeaderItem -> "# ${it.title}"
            else -> (it as ChallengeItem).challenge.title
        }
    }

    /**
     * Waits for exactly count rows but returns whatever is there, so a timeout shows up as a
     * readable list diff.
     */
    private fun waitForRows(activity: Activity, count: Int): List<String> {
        idleUntil { rows(activity).size == count }
        return rows(activity)
    }

    @Test
    fun joinedChallengesComeFirstUnderTheirHeaderThenTheOthersAndTheHeadersSpanTheGrid() {
        // Challenges 1 and 3 are joined. The grid should show "# Joined (2)", those two sorted by
        // title ("Cycle…" before "Run…"), then "# Other" and the remaining three: 5 challenges
        // plus 2 headers make 7 rows.
        save(1, "Run 100 km", joined = true)
        save(2, "Burpees")
        save(3, "Cycle to work", joined = true)
        save(4, "Plank a day")
        save(5, "Yoga week")

        val activity = start().get()

        assertEquals(listOf("# Joined (2)", "Cycle to work", "Run 100 km", "# Other", "Burpees", "Plank a day", "Yoga week"),
            waitForRows(activity, 7))
        val spans = (grid(activity).layoutManager as GridLayoutManager).spanSizeLookup
        // Headers take both columns of the grid, while each challenge takes one.
        assertEquals(listOf(2, 1, 1, 2, 1, 1, 1), (0 until 7).map { spans.getSpanSize(it) })
        assertEquals(View.GONE, activity.findViewById<View>(R.id.no_content).visibility)
        assertEquals("Challenges", activity.findViewById<Toolbar>(R.id.toolbar).title)

        // opening a challenge: this app has no challenge screen yet, and says so
        grid(activity).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Position 1 is the first challenge under the joined header, "Cycle to work".
        assertEquals("Challenge details are not available in this app yet.",
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
    }

    @Test
    fun withNothingJoinedTheOthersHaveNoHeaderAndScrollingDownLoadsTheNextPage() {
        (1L..25L).forEach { save(it, "Challenge %02d".format(it)) }

        val activity = start().get()
        // Only the first 20 load at first, and no header appears because nothing is joined.
        assertEquals((1..20).map { "Challenge %02d".format(it) }, waitForRows(activity, 20))

        // Scrolling to the last loaded row (index 19) loads the next page with the remaining 5.
        grid(activity).scrollToPosition(19)
        assertEquals((1..25).map { "Challenge %02d".format(it) }, waitForRows(activity, 25))
    }

    @Test
    fun aSearchKeepsTheMatchingChallengeAsTitleAndSurvivesAPauseAndResume() {
        save(1, "Run 100 km", joined = true)
        save(2, "Burpees")
        save(3, "Yoga week")
        val controller = start()
        val activity = controller.get()
        // 3 challenges plus the "Joined" and "Other" headers.
        waitForRows(activity, 5)

        activity.findViewById<EditText>(R.id.search_input).setText("yoga")

        // Lower-case "yoga" matches "Yoga week", and the result list has no headers. The query
        // also becomes the toolbar title.
        assertEquals(listOf("Yoga week"), waitForRows(activity, 1))
        assertEquals("yoga", activity.findViewById<Toolbar>(R.id.toolbar).title)

        // After pause and resume, the full idle run lets any reload finish before the filtered
        // result is checked again.
        controller.pause().resume()
        idleUntil { false }
        assertEquals(listOf("Yoga week"), rows(activity))
        assertEquals("yoga", activity.findViewById<Toolbar>(R.id.toolbar).title)

        // a search that finds nothing says so; clearing it brings the overview back
        activity.findViewById<EditText>(R.id.search_input).setText("swim")
        idleUntil { rows(activity).isEmpty() }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.no_content).visibility)
        // texts only collects visible views, so this passes only once the empty message is
        // actually shown.
        assertTrue(texts(activity.findViewById(R.id.no_content)).contains("No challenges found"))
        activity.findViewById<EditText>(R.id.search_input).setText("")
        // Clearing the query restores all 5 rows and the default title.
        assertEquals(5, waitForRows(activity, 5).size)
        assertEquals("Challenges", activity.findViewById<Toolbar>(R.id.toolbar).title)
    }

    @Test
    fun aFailedRefreshOrSearchStopsLoadingAndASearchSaysItFoundNothing() {
        save(1, "Run 100 km")
        val activity = start().get()
        waitForRows(activity, 1)
        val refresh = activity.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
        val loader = activity.findViewById<View>(R.id.loader)
        // Reproduces a swipe by setting the spinner and calling the layout's private listener
        // through reflection, because the gesture itself is not simulated.
        fun pull() {
            refresh.isRefreshing = true
            (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        }
        // the challenges can no longer be read
        DatabaseHelper(context).writableDatabase.execSQL("DROP TABLE challenge")

        // With the table gone, a pull has to stop both the spinner and the loader, and keep the
        // rows already shown.
        pull()
        idleUntil { !refresh.isRefreshing }
        assertFalse(refresh.isRefreshing)
        assertEquals(View.GONE, loader.visibility)
        assertEquals(listOf("Run 100 km"), rows(activity))

        // A search against the broken table ends in the "No challenges found" message rather than
        // an endless loader.
        activity.findViewById<EditText>(R.id.search_input).setText("run")
        idleUntil { loader.visibility == View.GONE }
        assertEquals(View.GONE, loader.visibility)
        assertTrue(texts(activity.findViewById(R.id.no_content)).contains("No challenges found"))

        // offline, a pull says there is no connection and stops too
        shadowOf(context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        // There is no idling between the pull and the assert, so offline the refresh must stop
        // synchronously.
        pull()
        assertFalse(refresh.isRefreshing)
    }

    @Test
    fun searchIsOnlyForOwnAccountsOrClubsThatAllowIt() {
        // Club 7 is set and its searchable flag is absent, so the search bar is hidden.
        context.getSharedPreferences(UserDetails.PREFERENCES, Context.MODE_PRIVATE).edit().putLong(UserDetails.KEY_CLUB_ID, 7).commit()
        assertEquals(View.GONE, start().get().findViewById<View>(R.id.search_bar).visibility)

        // With challenges_searchable set, a newly started screen shows the search bar.
        context.getSharedPreferences("club_features", Context.MODE_PRIVATE).edit().putBoolean("challenges_searchable", true).commit()
        assertEquals(View.VISIBLE, start().get().findViewById<View>(R.id.search_bar).visibility)
    }

    @Test
    fun offlineTheScreenSaysThereIsNoConnection() {
        save(1, "Run 100 km")
        shadowOf(context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)

        val activity = start().get()

        val noContent = activity.findViewById<View>(R.id.no_content)
        idleUntil { noContent.visibility == View.VISIBLE }
        assertTrue(texts(noContent).contains("No network connection"))
        // The challenge is saved locally, but offline the grid stays empty and only the network
        // message is shown.
        assertEquals(emptyList<String>(), rows(activity))
    }

    @Test
    fun theExploreCardCountsTheChallengesToJoinAndOpensTheOverview() {
        // The explore card is hosted in a plain Activity, so it is tested apart from the overview
        // screen.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val empty = ChallengeExploreCard(host)
        host.setContentView(empty)
        shadowOf(Looper.getMainLooper()).idle()
        // With no challenges, the card shows its bare title and an empty-state line.
        assertEquals(listOf("Challenges", "Nothing here yet"), texts(empty))

        save(1, "Run 100 km", joined = true)
        save(2, "Burpees")
        save(3, "Yoga week")
        // The card is reloaded explicitly after the saves. It then counts only the two unjoined
        // challenges and lists their titles, one per line.
        empty.reloadData()
        assertEquals(listOf("Challenges (2)", "Burpees\nYoga week"), texts(empty))

        empty.performClick()
        // Tapping the card starts the overview activity.
        assertEquals(ChallengeOverviewActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
    }

    /**
     * Walks the tree depth first and skips whole subtrees that are not VISIBLE, as well as empty
     * texts, so hidden messages never match.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
        view is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private companion object {
        /**
         * USER_ID + 1 (4) is used for the other participant in save.
         */
        const val USER_ID = 3L
    }
}
