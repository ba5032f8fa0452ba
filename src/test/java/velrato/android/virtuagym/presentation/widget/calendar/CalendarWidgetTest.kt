/*
 * Exercises CalendarWidget hosted in a FragmentActivity: jumping to a day picked in the month
 * sheet, returning with the Today button, and skipping one refresh on request. start signs user 1
 * in, builds the widget, makes it the content view and idles so its first day page loads.
 * shownPage finds the day page fragment behind the inner pager's current item, so the checks reach
 * the page on screen. The menu is read by child index, so both its order and its child count are
 * part of what the tests assert.
 */
package velrato.android.virtuagym.presentation.widget.calendar

import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import velrato.android.activity_core.domain.db.activity.ActivityRepository
import velrato.android.activity_core.domain.model.activity.Activity
import velrato.android.common.domain.db.DatabaseHelper
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.domain.UserDetails
import velrato.android.ui.activity.presentation.widget.monthcalendar.MonthCalendarBottomSheetFragment
import velrato.android.virtuagym.domain.extensions.findFragmentAt
import velrato.android.virtuagym.presentation.widget.calendar.view.CalendarDayPager
import velrato.android.virtuagym.presentation.widget.calendar.view.CalendarWidget
import velrato.android.virtuagym.presentation.widget.calendar.view.daypager.view.CalendarDayPageFragment
import velrato.android.virtuagym.presentation.widget.weekpager.WeekPager
import velrato.android.virtuagym.pro.base54.R
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class CalendarWidgetTest {

    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    private fun start(): CalendarWidget {
        // Signed in before the widget is built, so the pages it loads belong to user 1, whose
        // activity the refresh test saves.
        UserDetails(activity).signIn(1, "member@example.com")
        val widget = CalendarWidget(activity, Robolectric.buildAttributeSet().build())
        activity.setContentView(widget)
        idle()
        return widget
    }

    /**
     * The row of menu icons; it holds two children normally and three while the Today button is
     * shown.
     */
    private fun menu(widget: CalendarWidget) = widget.findViewById<ViewGroup>(R.id.images_menu)

    private fun shownPage(widget: CalendarWidget): CalendarDayPageFragment {
        val pager = widget.findViewById<ViewPager2>(R.id.day_pager_inner)
        // Maps the current pager position to its fragment, which must be a day page.
        return pager.findFragmentAt(activity.supportFragmentManager, pager.currentItem) as CalendarDayPageFragment
    }

    @Test
    fun calendarIconOpensTheMonthSheetAndJumpsToThePickedDayWithATodayButton() {
        val widget = start()
        assertEquals(activity.getString(R.string.today), widget.findViewById<TextView>(R.id.content_title).text)
        assertEquals(2, menu(widget).childCount)
        // the diary has no screen in this app yet: the history icon says so
        menu(widget).getChildAt(CalendarWidget.menuIconResIds.indexOf(R.drawable.ic_history)).performClick()
        assertEquals("The diary is not available in this app yet.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())

        menu(widget).getChildAt(CalendarWidget.menuIconResIds.indexOf(R.drawable.ic_calendar)).performClick()
        idle()
        // single fails unless exactly one month sheet was added.
        val sheet = activity.supportFragmentManager.fragments.filterIsInstance<MonthCalendarBottomSheetFragment>().single()
        sheet.requireView().findViewById<android.view.View>(R.id.next_button).performClick()
        idle()
        // Day 15 of next month, because next_button moved the sheet one month on.
        sheet.requireView().findViewById<ViewPager2>(R.id.view_pager).shownMonth().day(15).performClick()
        idle(1000)

        // The expected day: today's date changed to the 15th, then one month added.
        val picked = Timestamp(Timestamp.now().startOfDay().calendar.apply { set(Calendar.DAY_OF_MONTH, 15); add(Calendar.MONTH, 1) }.timeInMillis)
        // The widget, its week pager, the shown page and the day pager position must all agree on
        // the picked day.
        assertTrue(widget.selectedDay.isSameDay(picked))
        assertTrue(widget.findViewById<WeekPager>(R.id.week_pager).currentSelectedDay.isSameDay(picked))
        assertTrue(shownPage(widget).timestamp.isSameDay(picked))
        assertEquals(widget.findViewById<CalendarDayPager>(R.id.day_pager).adapter.positionOf(picked),
            widget.findViewById<ViewPager2>(R.id.day_pager_inner).currentItem)
        // The sheet closes after a pick; it may still be on its way out.
        assertTrue(sheet.isRemoving || !sheet.isAdded)
        // outside this week: the Today button leads back
        assertEquals(3, menu(widget).childCount)
        // The Today button is the first child, ahead of the two icons.
        menu(widget).getChildAt(0).findViewById<android.view.View>(R.id.menu_calendar_today).performClick()
        idle(1000)
        assertTrue(widget.selectedDay.isToday)
        // Back on today, the Today button is gone again.
        assertEquals(2, menu(widget).childCount)
    }

    @Test
    fun refreshReloadsTheDayButSkipsExactlyOneWhenAsked() {
        val widget = start()
        val list = shownPage(widget).requireView().findViewById<RecyclerView>(R.id.list)
        // Saved after the page loaded, for user 1 and for now, so only a reload shows it.
        ActivityRepository(DatabaseHelper(activity)).save(Activity("a", "s", 0, Timestamp.now().millis, 0, 0, 0.0, emptyList(), userId = 1, title = "Run"))

        // The flag makes the next refreshSelectedDay do nothing, so the list still has no rows.
        widget.skipNextRefresh = true
        widget.refreshSelectedDay()
        idle()
        assertEquals(0, list.adapter!!.itemCount)
        // The flag covered a single refresh: this call reloads and finds the saved activity.
        widget.refreshSelectedDay()
        idle()
        assertEquals(1, list.adapter!!.itemCount)
    }
}
