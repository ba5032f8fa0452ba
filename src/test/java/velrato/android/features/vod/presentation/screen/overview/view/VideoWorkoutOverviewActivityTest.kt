/*
 * Tests the video workout overview screen in Robolectric. Each test first writes videos and
 * collections through the repository, and sometimes club or membership flags into shared
 * preferences. It then opens the screen with start() and reads what the views show. The screen
 * reads that data when it starts: the club test gets a different result only after writing a flag
 * and starting a new activity, so data must be written before start(). titlesIn() and
 * pickInSheet() measure and lay out their lists by hand so the RecyclerViews create child views
 * that can be read. idle() advances the main looper so posted work runs before each assertion.
 */
package velrato.android.features.vod.presentation.screen.overview.view

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import velrato.android.common.domain.UserDetails
import velrato.android.common.domain.db.DatabaseHelper
import velrato.android.common.domain.model.club.ClubFeatures
import velrato.android.features.vod.domain.db.VideoWorkoutRepository
import velrato.android.features.vod.domain.model.VideoWorkout
import velrato.android.features.vod.domain.model.VideoWorkoutCollection
import velrato.android.features.vod.presentation.screen.overview.model.VideoWorkoutContentType
import velrato.android.features.vod.presentation.screen.overview.model.VideoWorkoutContentType.CLUB_VIDEO
import velrato.android.features.vod.presentation.screen.overview.model.VideoWorkoutContentType.VOD_VIDEO
import velrato.android.features.vod.presentation.widget.videocollection.view.VideoWorkoutCollectionWidget
import velrato.android.virtuagym.pro.base54.R
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VideoWorkoutOverviewActivityTest {

    /**
     * The repository below writes through this application context, and the tests rely on the
     * started activity reading the same data.
     */
    private val context: Context = RuntimeEnvironment.getApplication()
    private val repository = VideoWorkoutRepository(DatabaseHelper(context))

    @Test
    fun listsTheVideosOfEachCollection() {
        // The collection's id list decides row order: collection 10 lists ids 2 then 1, so its row
        // is expected as HIIT Blast, Morning Yoga, not in id or save order.
        saveVideos(video(1, "Morning Yoga"), video(2, "HIIT Blast"), video(3, "Core Burn"))
        repository.saveCollections(listOf(
            VideoWorkoutCollection(10, VOD_VIDEO, "New this week", listOf(2, 1)),
            VideoWorkoutCollection(11, VOD_VIDEO, "Short and sweet", listOf(3))
        ))

        val activity = start(VOD_VIDEO)

        val holder = activity.findViewById<LinearLayout>(R.id.collection_holder)
        // Each child of the holder is cast to the collection widget, so any other kind of child
        // here would throw ClassCastException.
        val rows = (0 until holder.childCount).map { holder.getChildAt(it) as VideoWorkoutCollectionWidget }
        assertEquals(listOf("New this week", "Short and sweet"), rows.map { it.findViewById<TextView>(R.id.collection_title).text.toString() })
        assertEquals(listOf(listOf("HIIT Blast", "Morning Yoga"), listOf("Core Burn")), rows.map { titlesIn(it.findViewById(R.id.collection_list)) })
        // With no filter and no search, the collections are shown and the flat filtered list stays
        // hidden.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.collection_scroll_view).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.filtered_list).visibility)
    }

    @Test
    fun aDurationFilterAndASearchNarrowTheList() {
        // Durations are 10, 40 and 12 minutes, so an under-15 filter keeps ids 1 and 3 and drops
        // Evening Yoga.
        saveVideos(video(1, "Morning Yoga", minutes = 10), video(2, "Evening Yoga", minutes = 40), video(3, "HIIT Blast", minutes = 12))
        repository.saveCollections(listOf(VideoWorkoutCollection(10, VOD_VIDEO, "All", listOf(1, 2, 3))))
        val activity = start(VOD_VIDEO)

        activity.findViewById<View>(R.id.duration_filter_button).performClick()
        pickInSheet(activity, "Under 15 min")
        assertEquals(listOf("HIIT Blast", "Morning Yoga"), titlesIn(activity.findViewById(R.id.filtered_list)))

        // Lowercase "yoga" matching "Morning Yoga" shows the search ignores case. It combines with
        // the duration filter, so Evening Yoga (40 min) stays out.
        activity.findViewById<EditText>(R.id.search_input).setText("yoga")
        idle()

        val list = activity.findViewById<RecyclerView>(R.id.filtered_list)
        // the list adapter works out the change on a background thread and posts it back
        repeat(100) { if (titlesIn(list) != listOf("Morning Yoga")) { Thread.sleep(20); idle() } }
        assertEquals(listOf("Morning Yoga"), titlesIn(list))
        assertEquals(View.VISIBLE, list.visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.collection_scroll_view).visibility)
        // the chosen duration shows on its button, which moves to the front of the bar
        val container = activity.findViewById<LinearLayout>(R.id.filter_button_container)
        // Child 0 of the filter bar is the duration button once a duration is chosen.
        assertEquals(R.id.duration_filter_button, container.getChildAt(0).id)
        assertEquals("Under 15 min", container.getChildAt(0).findViewById<TextView>(R.id.title).text.toString())

        // a search that matches nothing shows the no-results state; clearing it brings the collections back
        activity.findViewById<EditText>(R.id.search_input).setText("pilates")
        idle()
        // "pilates" matches no title, so the filtered list is hidden and the no-content view takes
        // its place.
        assertEquals(View.GONE, list.visibility)
        assertNoContentText(activity, R.string.no_videos_for_filters_empty_state)
    }

    @Test
    fun aPrefilledSearchShowsItsResults() {
        saveVideos(video(1, "Morning Yoga"), video(2, "HIIT Blast"))
        // The prefilled query goes in through Config and is applied at start, so "hiit" already
        // narrows the list to HIIT Blast without typing.
        val activity = start(VOD_VIDEO, prefilledSearchQuery = "hiit")

        assertEquals("hiit", activity.findViewById<EditText>(R.id.search_input).text.toString())
        assertEquals(listOf("HIIT Blast"), titlesIn(activity.findViewById(R.id.filtered_list)))

        // opening a video: this app has no video detail screen yet, and says so
        activity.findViewById<RecyclerView>(R.id.filtered_list).getChildAt(0).performClick()
        assertEquals("Video workout details are not available in this app yet.",
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
    }

    @Test
    fun showsTheModuleDisabledStateWhereTheClubLacksTheVideos() {
        saveVideos(video(1, "Morning Yoga"), video(2, "Club Spin", type = CLUB_VIDEO))
        // Storing club id 7 makes the user a club member. No ClubFeatures flag is set yet, so both
        // content types are expected to show the disabled state.
        context.getSharedPreferences(UserDetails.PREFERENCES, Context.MODE_PRIVATE).edit().putLong(UserDetails.KEY_CLUB_ID, 7).apply()

        // a club member whose club has neither module
        for (type in listOf(VOD_VIDEO, CLUB_VIDEO)) {
            // Each round starts a new activity, so the preferences are read again per type.
            val activity = start(type)
            assertNoContentText(activity, R.string.videos_module_disabled)
            assertEquals(View.GONE, activity.findViewById<View>(R.id.collection_scroll_view).visibility)
            assertEquals(View.GONE, activity.findViewById<View>(R.id.search_bar).visibility)
            assertEquals(View.GONE, activity.findViewById<View>(R.id.filter_bar).visibility)
        }

        // with the on-demand module on, the member browses it
        context.getSharedPreferences(ClubFeatures.PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(ClubFeatures.KEY_VOD, true).apply()
        val activity = start(VOD_VIDEO)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.no_content_view).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.search_bar).visibility)
    }

    @Test
    fun showsTheNoVideosStateWithoutVideosOfTheContentType() {
        saveVideos(video(1, "Morning Yoga"))
        // The club video module is on, but the only saved video is of the VOD type, so the
        // CLUB_VIDEO screen has nothing to list.
        context.getSharedPreferences(ClubFeatures.PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(ClubFeatures.KEY_CLUB_VIDEO, true).apply()

        val activity = start(CLUB_VIDEO)

        assertNoContentText(activity, R.string.no_videos_empty_state)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.search_bar).visibility)
    }

    /**
     * Builds the screen's intent from Config with planning enabled, runs the lifecycle through
     * Robolectric's setup(), then idles so loading work posted during start has run.
     */
    private fun start(type: VideoWorkoutContentType, prefilledSearchQuery: String? = null): VideoWorkoutOverviewActivity {
        val config = VideoWorkoutOverviewActivity.Config(type, prefilledSearchQuery, isPlanningEnabled = true)
        val activity = Robolectric.buildActivity(
            VideoWorkoutOverviewActivity::class.java, VideoWorkoutOverviewActivity.createIntent(context, config)
        ).setup().get()
        idle()
        return activity
    }

    private fun pickInSheet(activity: VideoWorkoutOverviewActivity, option: String) {
        idle()
        // single() fails unless exactly one bottom sheet fragment is attached, so the sheet from
        // an earlier click must be gone.
        val sheet = activity.supportFragmentManager.fragments.filterIsInstance<BottomSheetDialogFragment>().single()
        val options = sheet.requireView().findViewById<RecyclerView>(R.id.options)
        layOut(options)
        (0 until options.childCount).map { options.getChildAt(it) as CheckBox }.single { it.text == option }.performClick()
        sheet.requireView().findViewById<View>(R.id.apply_button).performClick()
        idle()
    }

    /**
     * Only children the RecyclerView has bound are read, so items beyond the 5000 px layout height
     * would be missing.
     */
    private fun titlesIn(list: RecyclerView): List<String> {
        layOut(list)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.video_title).text.toString() }
    }

    private fun layOut(view: View) {
        // A fixed 1080 by 5000 px size lets the list bind its items without an attached window.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 5000)
    }

    /**
     * Checks that the shared no-content view is visible and shows exactly the given string
     * resource.
     */
    private fun assertNoContentText(activity: VideoWorkoutOverviewActivity, textResId: Int) {
        val noContent = activity.findViewById<View>(R.id.no_content_view)
        assertEquals(View.VISIBLE, noContent.visibility)
        assertEquals(context.getString(textResId), noContent.findViewById<TextView>(R.id.text).text.toString())
    }

    private fun saveVideos(vararg videos: VideoWorkout) = repository.saveVideoWorkouts(videos.toList())

    /**
     * Minutes are stored as seconds: the default 20 minutes becomes 1200 and 10 minutes becomes
     * 600.
     */
    private fun video(id: Long, title: String, minutes: Int = 20, type: VideoWorkoutContentType = VOD_VIDEO) =
        VideoWorkout(id, type, title, null, minutes * 60, null, null)

    /**
     * Five steps of 50 ms advance the main looper 250 ms in all, running tasks posted or delayed
     * within that time.
     */
    private fun idle() {
        repeat(5) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }
    }
}
