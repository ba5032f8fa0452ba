/*
 * Exercises ScheduleActivity's week view under Robolectric against a real ScheduleRepository.
 * Before each test, signIn stores a member and the club id CLUB_ID. Classes are saved with
 * scheduleClass at times built by at(), and start() launches the screen with a start-date extra.
 * The tests then read the RecyclerView adapter's mixed header and class list, work the type filter
 * chip and its bottom sheet, and feed results back as if from the detail screen. Where the UI
 * changes asynchronously, such as the sheet attaching, idleUntil waits for it.
 */
package velrato.android.virtuagym.presentation.screen.schedule

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.domain.UserDetails
import velrato.android.common.domain.db.DatabaseHelper
import velrato.android.common.presentation.widget.filterbottomsheet.BottomSheetFilterOptionFragment
import velrato.android.common.presentation.widget.nocontent.NoContentView
import velrato.android.virtuagym.data.schedule.ScheduleRepository
import velrato.android.virtuagym.presentation.screen.schedule.overview.model.item.ScheduleEventItem
import velrato.android.virtuagym.presentation.screen.schedule.overview.model.item.ScheduleHeaderItem
import velrato.android.virtuagym.presentation.screen.schedule.overview.view.ScheduleActivity
import velrato.android.virtuagym.presentation.screen.schedule.overview.view.ScheduleEventAdapter
import velrato.android.virtuagym.pro.base54.R

@RunWith(RobolectricTestRunner::class)
class ScheduleActivityTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val repository = ScheduleRepository(DatabaseHelper(context))
    /**
     * The start of the week that contains the day seven days from now. Day offsets 0 to 6 from it
     * therefore cover one whole week, and offset 8 falls in the week after.
     */
    private val weekStart = Timestamp.now().plusDays(7).startOfWeek()

    @Before
    fun signIn() {
        // The club id is written straight into UserDetails' preferences and committed
        // synchronously, so the activity can read it when it launches. Classes of any other club
        // are left out of the list.
        UserDetails(context).signIn(1, "member@example.com")
        context.getSharedPreferences(UserDetails.PREFERENCES, Context.MODE_PRIVATE).edit().putLong(UserDetails.KEY_CLUB_ID, CLUB_ID).commit()
    }

    /**
     * Adds whole hours to the day offset. For example, at(3, 18) is weekStart plus 3 days plus 18
     * × 3,600,000 ms, 18 hours into the fourth day.
     */
    private fun at(day: Int, hour: Int) = Timestamp(weekStart.plusDays(day).millis + hour * 3_600_000L)

    // The Intent as Navigator.startScheduleFlow builds it (the home screen's "+" entry).
    private fun start(day: Timestamp) = Robolectric.buildActivity(ScheduleActivity::class.java,
        Intent(context, ScheduleActivity::class.java).putExtra("extra_start_date", day)).setup().get()

    /**
     * Keeps only the class rows of the adapter's list and drops the day headers.
     */
    private fun listedEvents(activity: ScheduleActivity) =
        (activity.findViewById<RecyclerView>(R.id.list).adapter as ScheduleEventAdapter).data.filterIsInstance<ScheduleEventItem>()

    @Test
    fun aWeekListsItsClassesUnderTheirDaysAndTheTypeFilterKeepsOne() {
        repository.save(scheduleClass("yoga-1", at(1, 9)))
        repository.save(scheduleClass("spin", at(3, 18), type = "Spinning"))
        repository.save(scheduleClass("yoga-2", at(5, 10)))
        // This class is in the following week and the next one belongs to club 8, so neither may
        // be listed.
        repository.save(scheduleClass("next-week", at(8, 10)))
        repository.save(scheduleClass("other-club", at(2, 10)).copy(clubId = 8))

        val activity = start(at(1, 0))

        val data = (activity.findViewById<RecyclerView>(R.id.list).adapter as ScheduleEventAdapter).data
        // There is one header for each of the seven days, including days with no class.
        assertEquals(7, data.count { it is ScheduleHeaderItem })
        val events = listedEvents(activity)
        assertEquals(listOf("yoga-1", "spin", "yoga-2"), events.map { it.event.eventId })
        // Each item's header must be its own day, and it must be the nearest header above the item
        // in the list.
        events.forEach { item ->
            assertTrue(item.header!!.date.isSameDay(item.event.startTimestamp))
            // each class follows its own day's header
            assertTrue(data.subList(0, data.indexOf(item)).filterIsInstance<ScheduleHeaderItem>().last() === item.header)
        }

        val chips = activity.findViewById<LinearLayout>(R.id.filter_type_collection)
        // A single type chip is shown. Its bottom sheet lists both saved types sorted by name,
        // Spinning before Yoga.
        assertEquals(1, chips.childCount)
        chips.getChildAt(0).performClick()
        // The sheet is attached through the fragment manager after the click, so the test waits
        // for it before reading its view.
        idleUntil { activity.supportFragmentManager.fragments.any { it is BottomSheetFilterOptionFragment } }
        val sheet = activity.supportFragmentManager.fragments.filterIsInstance<BottomSheetFilterOptionFragment>().single().requireView()
        val options = sheet.findViewById<RecyclerView>(R.id.options)
        assertEquals(listOf("Spinning", "Yoga"), (0 until options.childCount).map { (options.getChildAt(it) as TextView).text.toString() })
        options.getChildAt(0).performClick()
        sheet.findViewById<android.view.View>(R.id.apply_button).performClick()

        // After apply, only the Spinning class stays listed, and the chip takes the chosen type as
        // its title.
        assertEquals(listOf("spin"), listedEvents(activity).map { it.event.eventId })
        assertEquals("Spinning", (chips.getChildAt(0).findViewById<TextView>(R.id.title)).text.toString())
    }

    @Test
    fun aWeekWithoutClassesSaysSo() {
        val activity = start(at(1, 0))
        // With no saved classes, the no-content view shows the week message.
        assertEquals("Schedule", activity.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).title.toString())

        val noContent = activity.findViewById<NoContentView>(R.id.no_content_view)
        assertEquals(android.view.View.VISIBLE, noContent.visibility)
        assertEquals("There are no classes this week", noContent.findViewById<TextView>(R.id.text).text.toString())
    }

    @Test
    fun anOpenedClassComesBackBookedOrChanged() {
        repository.save(scheduleClass("yoga-1", at(1, 9), max = 2))
        val activity = start(at(1, 0))

        val list = activity.findViewById<RecyclerView>(R.id.list)
        // Header rows have no event_name view, so the first child that has one is the class row.
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.event_name) != null }
        row.performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        // The row click starts the detail screen for a result with request code 24. Both results
        // below are delivered against that started Intent.
        assertEquals(24, started.requestCode)

        // cancelled out of the detail: the changed class is shown
        val changed = scheduleClass("yoga-1", at(1, 9), max = 2, participants = listOf(5, 6))
        // RESULT_CANCELED is not ignored: the event under extra_event in the bundle replaces the
        // listed copy, as the count of two participants confirms.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED,
            Intent().putExtra("extra_flow_data", Bundle().apply { putSerializable("extra_event", changed) }))
        assertEquals(2, listedEvents(activity).single().event.participants.size)

        // booked: the diary change goes on to the caller and the schedule closes
        val booked = Intent().putExtra("extra_flow_data", Bundle())
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, booked)
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun aDismissedFilterTipStaysAway() {
        // The dismissal outlasts the activity, so a second launch within the same test keeps the
        // card gone.
        val first = start(at(1, 0))
        val tip = first.findViewById<android.view.View>(R.id.schedule_filter_tip_card)
        assertEquals(android.view.View.VISIBLE, tip.visibility)
        tip.findViewById<android.view.View>(R.id.close_icon).performClick()
        assertEquals(android.view.View.GONE, tip.visibility)

        assertEquals(android.view.View.GONE, start(at(1, 0)).findViewById<android.view.View>(R.id.schedule_filter_tip_card).visibility)
    }
}
