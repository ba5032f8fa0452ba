/*
 * Tests ExploreSearchActivity end to end. Data is seeded through the real repositories into the
 * app database, a query is set on the search bar, and rows() reads the rendered RecyclerView rows
 * back as strings. Results appear under section headers for classes, workouts and challenges. With
 * an empty query the screen lists recent searches from RecentSearchInteractor, which the tests
 * also read and write directly. Searches finish asynchronously, so each check first waits with
 * idleUntil on the rows or on the no-content text.
 */
package velrato.android.virtuagym.presentation.screen.search

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.domain.db.DatabaseHelper
import velrato.android.common.presentation.resource.ResourceRetriever
import velrato.android.virtuagym.data.challenge.ChallengeRepository
import velrato.android.virtuagym.data.schedule.ScheduleRepository
import velrato.android.virtuagym.domain.db.workoutplan.WorkoutPlanRepository
import velrato.android.virtuagym.presentation.screen.schedule.idleUntil
import velrato.android.virtuagym.presentation.screen.schedule.scheduleClass
import velrato.android.virtuagym.presentation.screen.search.model.ExploreSearchListHeaderItem
import velrato.android.virtuagym.presentation.screen.search.model.ExploreSearchListResultItem
import velrato.android.virtuagym.presentation.screen.search.model.RecentSearchInteractor
import velrato.android.virtuagym.presentation.screen.search.view.ExploreSearchActivity
import velrato.android.virtuagym.presentation.screen.search.view.ExploreSearchBar
import velrato.android.virtuagym.presentation.screen.workout.editor.view.WorkoutEditorActivity
import velrato.android.virtuagym.presentation.widget.card.currentworkoutplan.model.CurrentWorkoutPlanMapper
import velrato.android.virtuagym.pro.base54.R
import javax.inject.Provider

@RunWith(RobolectricTestRunner::class)
class ExploreSearchTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val database = DatabaseHelper(context)
    /**
     * Lets tests seed and read the recent searches directly, outside the UI.
     */
    private val recent = RecentSearchInteractor(database, ResourceRetriever(context))

    private fun start(): ExploreSearchActivity =
        Robolectric.buildActivity(ExploreSearchActivity::class.java).setup().get()

    /** The rows' texts as the list shows them: a section title, a result's "title|subtitle". */
    private fun rows(activity: ExploreSearchActivity): List<String> {
        val list = activity.findViewById<RecyclerView>(R.id.list)
        // The list is measured and laid out by hand at 1080 × 8000 px, so the rows are bound to
        // child views before they are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 8000)
        // Each row is classified by the views it has. No title means the clear-recent row, and a
        // title alone means a section header. Both give "title|subtitle", which reads "Morning
        // yoga|" when the subtitle is empty.
        return (0 until list.childCount).map { list.getChildAt(it) }.map { row ->
            val title = row.findViewById<TextView>(R.id.title)?.text?.toString()
            val subtitle = row.findViewById<TextView>(R.id.subtitle)?.text?.toString()
            when {
                title == null -> row.findViewById<TextView>(R.id.clear_recent_text).text.toString()
                subtitle == null -> title
                else -> "$title|$subtitle"
            }
        }
    }

    private fun type(activity: ExploreSearchActivity, query: String) {
        // Setting the search bar's text is how a query reaches the screen; an empty string brings
        // back the recent-search state.
        activity.findViewById<ExploreSearchBar>(R.id.search_bar).setText(query)
    }

    /**
     * Returns null while the no-content view is hidden.
     */
    private fun noContentText(activity: ExploreSearchActivity): String? =
        activity.findViewById<View>(R.id.no_content).takeIf { it.visibility == View.VISIBLE }
            ?.findViewById<TextView>(R.id.text)?.text?.toString()

    @Test
    fun typingAWordListsTheMatchingClassAndWorkoutInTheirSectionsAndOpeningOneStoresARecentSearch() {
        // This gives two classes tomorrow, named "Yoga class" and "Spin class"; only the first may
        // match "yoga".
        ScheduleRepository(database).save(scheduleClass("e1", Timestamp.now().plusDays(1), type = "Yoga"))
        ScheduleRepository(database).save(scheduleClass("e2", Timestamp.now().plusDays(1), type = "Spin"))
        // Of these two workout definitions, only "Morning yoga" may match.
        val plans = WorkoutPlanRepository(database, Provider { CurrentWorkoutPlanMapper() })
        plans.saveDefinition("Morning yoga", null)
        plans.saveDefinition("Leg day", null)
        val activity = start()

        type(activity, "yoga")
        // The wait is for four rows: two section headers with one result under each.
        idleUntil { rows(activity).size == 4 }

        // A class result's subtitle joins its type and its relative day.
        assertEquals(listOf("Class", "Yoga class|Yoga · Tomorrow", "Workout", "Morning yoga|"), rows(activity))
        // Row 3 is the workout result; opening it starts WorkoutEditorActivity and stores the item
        // as a recent search.
        activity.findViewById<RecyclerView>(R.id.list).getChildAt(3).performClick()
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(WorkoutEditorActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        type(activity, "")
        idleUntil { rows(activity).firstOrNull() == "Recent" }
        // The recent item shows its kind, Workout, as its subtitle, and the clear row comes last.
        // The interactor holds just that one title.
        assertEquals(listOf("Recent", "Morning yoga|Workout", "Clear recent searches"), rows(activity))
        assertEquals(listOf("Morning yoga"), runBlocking { recent.getRecentSearchItems() }.map { it.title })
    }

    @Test
    fun aMatchingChallengeIsListedInItsOwnSectionAndOpensAsTheAppOpensAChallenge() {
        // Challenges 7 and 8: the lowercase query "run" matches only "Run 100 km", so matching
        // ignores case.
        ChallengeRepository(database).saveChallenge(7, "Run 100 km")
        ChallengeRepository(database).saveChallenge(8, "Plank a day")
        val activity = start()

        type(activity, "run")
        idleUntil { rows(activity).size == 2 }

        assertEquals(listOf("Challenge", "Run 100 km|"), rows(activity))
        activity.findViewById<RecyclerView>(R.id.list).getChildAt(1).performClick()
        // Opening a challenge ends in a dialog with the message below rather than a new screen.
        idleUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        assertEquals("Challenge details are not available in this app yet.",
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
    }

    @Test
    fun clearingTheRecentSearchesEmptiesThatSection() {
        runBlocking {
            // This seeds a stored activity result, Squat with id 5, which the screen lists with
            // "Activity" as its subtitle.
            recent.saveRecentSearch(ExploreSearchListResultItem(ExploreSearchListHeaderItem.HeaderType.ACTIVITIES,
                ExploreSearchListResultItem.ResultType.ACTIVITY, null, null, 5, "", "Squat", "", "", false))
        }
        val activity = start()
        idleUntil { rows(activity).isNotEmpty() }
        assertEquals(listOf("Recent", "Squat|Activity", "Clear recent searches"), rows(activity))

        activity.findViewById<View>(R.id.clear_recent_text).performClick()
        // Once cleared, the list is empty and the no-content view shows the search prompt instead.
        idleUntil { rows(activity).isEmpty() }

        assertEquals(emptyList<String>(), rows(activity))
        assertEquals("Search for classes, workouts, activities, videos and challenges", noContentText(activity))
        assertEquals(0, runBlocking { recent.getRecentSearchItems() }.size)
    }

    @Test
    fun aWordWithNoMatchShowsNoResultsForIt() {
        ScheduleRepository(database).save(scheduleClass("e1", Timestamp.now().plusDays(1), type = "Yoga"))
        val activity = start()

        type(activity, "boxing")
        // The wait is on the no-content text naming the query, because an empty list alone also
        // matches the state before the search finishes.
        idleUntil { noContentText(activity)?.contains("boxing") == true }

        assertEquals("No results found for \"boxing\"", noContentText(activity))
        assertEquals(emptyList<String>(), rows(activity))
    }
}
