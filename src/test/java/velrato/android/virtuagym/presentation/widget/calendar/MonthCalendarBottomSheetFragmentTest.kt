package velrato.android.virtuagym.presentation.widget.calendar

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.domain.model.club.ClubFeatures
import velrato.android.ui.activity.presentation.widget.monthcalendar.MonthCalendarBottomSheetFragment
import velrato.android.ui.activity.presentation.widget.monthcalendar.MonthCalendarSetup
import velrato.android.virtuagym.pro.base54.R
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class MonthCalendarBottomSheetFragmentTest {

    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    /**
     * This stays null until the sheet's callback fires; assertNull depends on that.
     */
    private var picked: Timestamp? = null

    private fun show(sheet: MonthCalendarBottomSheetFragment): View {
        sheet.show(activity.supportFragmentManager, "month")
        idle()
        return sheet.requireView()
    }

    /** A day of this month that is not today, so that it cannot be mistaken for the default. */
    private val otherDay = if (Timestamp.now().getDayOfMonth() == 1) 2 else 1

    @Test
    fun calendarTapReportsTheDayAndClosesWithTheLegendOfTheClubsFeatures() {
        // With "SCHEDULE" on, the booking label must appear in the legend.
        activity.getSharedPreferences(ClubFeatures.PREFERENCES, 0).edit().putBoolean("SCHEDULE", true).apply()
        val sheet = MonthCalendarBottomSheetFragment.newInstance(Timestamp.now()) { picked = it }
        val view = show(sheet)

        // calendar mode: no action button; the legend shows what the club offers
        assertEquals(View.GONE, view.findViewById<View>(R.id.action_button).visibility)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.exercise_label).visibility)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.booking_label).visibility)

        // Tapping a day other than today shows that the tap itself is reported.
        view.findViewById<ViewPager2>(R.id.view_pager).shownMonth().day(otherDay).performClick()
        idle()
        assertEquals(otherDay, picked!!.getDayOfMonth())
        assertTrue(picked!!.calendar.get(Calendar.MONTH) == Timestamp.now().calendar.get(Calendar.MONTH))
        // A tapped day closes the sheet.
        assertFalse(sheet.isAdded)
    }

    @Test
    fun pickerIsBoundedByItsLimitsForTapsArrowsAndSwipes() {
        val today = Timestamp.now().startOfDay()
        val inAMonth = today.plusDays(31)
        // The limits run from today to 31 days ahead.
        val sheet = MonthCalendarBottomSheetFragment.newInstanceAsDatePicker(MonthCalendarSetup(today, today, inAMonth)) { picked = it }
        val view = show(sheet)
        val pager = view.findViewById<ViewPager2>(R.id.view_pager)
        val start = pager.currentItem

        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.action_button).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.exercise_label).visibility)
        // the first month is the lower limit: no way back, a day before today cannot be tapped
        assertEquals(View.INVISIBLE, view.findViewById<View>(R.id.previous_button).visibility)
        // On the 1st there is no earlier day in this month to tap.
        if (today.getDayOfMonth() > 1) {
            pager.shownMonth().day(today.getDayOfMonth() - 1).performClick()
            assertNull(picked)
        }
        // A drag to the right asks for the previous month, which lies before the lower limit.
        drag(pager, pager.width * 0.4f)
        idle()
        assertEquals(start, pager.currentItem)

        // one month on, the way back is open again and a swipe back goes through
        view.findViewById<View>(R.id.next_button).performClick()
        idle()
        assertEquals(start + 1, pager.currentItem)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.previous_button).visibility)
        // The month after this one would be past the upper limit, so the next arrow hides.
        assertEquals(View.INVISIBLE, view.findViewById<View>(R.id.next_button).visibility)
        // A drag the same way as before now succeeds because the previous month is inside the
        // limits.
        drag(pager, pager.width * 0.4f)
        idle()
        assertEquals(start, pager.currentItem)

        // the action button confirms the month shown; in the first month that is the lower limit
        view.findViewById<View>(R.id.action_button).performClick()
        idle()
        // Here the month shown is the first one, so the confirmed day is today.
        assertTrue(picked!!.isSameDay(today))
        assertFalse(sheet.isAdded)
    }
}
