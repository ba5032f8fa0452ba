/*
 * A ViewPager2 of day pages laid out around the day the pager was built: 3650 days back and
 * forward, 7301 pages, starting on today. DayAdapter maps page positions to days and back, so both
 * the first page and the page callback work in days. The page listener is kept in the pager and
 * handed both to pages made later and to pages already in the activity's fragment manager.
 */
package velrato.android.virtuagym.presentation.widget.calendar.view

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import velrato.android.common.data.unit.Timestamp
import velrato.android.virtuagym.presentation.widget.calendar.view.daypager.view.CalendarDayPageFragment
import velrato.android.virtuagym.pro.base54.R

/** A pager of days (R.id.day_pager_inner), one [CalendarDayPageFragment] a day; swiping reports the day shown. */
class CalendarDayPager(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val pager = ViewPager2(context).apply { id = R.id.day_pager_inner }
    private var listener: CalendarDayPageFragment.Listener? = null

    /**
     * The context must be a FragmentActivity, or this cast throws.
     */
    val adapter = DayAdapter(context as FragmentActivity)

    init {
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        pager.adapter = adapter
        // positionOf(now) is 3650, the middle page; false skips the scroll animation.
        pager.setCurrentItem(adapter.positionOf(Timestamp.now()), false)
    }

    /** Handed to every day page, also to those already shown. */
    fun setListener(listener: CalendarDayPageFragment.Listener?) {
        this.listener = listener
        (context as FragmentActivity).supportFragmentManager.fragments
            .filterIsInstance<CalendarDayPageFragment>().forEach { it.listener = listener }
    }

    fun setPageListener(block: (day: Timestamp) -> Unit) {
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // Selected pages reach block as days, through dayAt.
            override fun onPageSelected(position: Int) = block(adapter.dayAt(position))
        })
    }

    inner class DayAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {
        /**
         * Fixed when the adapter is made, so page numbering does not shift across midnight.
         */
        private val today = Timestamp.now().startOfDay()

        /**
         * 3650 * 2 + 1 = 7301 pages, with today's page in the middle.
         */
        override fun getItemCount() = DAYS_EACH_SIDE * 2 + 1

        /**
         * Example: position 3651 is tomorrow, and position 0 is 3650 days ago.
         */
        fun dayAt(position: Int): Timestamp = today.plusDays(position - DAYS_EACH_SIDE)

        fun positionOf(day: Timestamp): Int =
            DAYS_EACH_SIDE + Math.round((day.startOfDay().millis - today.millis) / DAY_MILLIS.toDouble()).toInt()

        override fun createFragment(position: Int): Fragment = CalendarDayPageFragment().apply {
            arguments = Bundle().apply { putSerializable("extra_timestamp", dayAt(position)) }
            // The listener as it is at creation time; later changes reach the page through
            // setListener.
            listener = this@CalendarDayPager.listener
        }
    }

    companion object {
        private const val DAYS_EACH_SIDE = 3650
        private const val DAY_MILLIS = 24 * 60 * 60 * 1000L
    }
}
