/*
 * Maps pager positions to days around today. Position CENTER_POSITION is the start of today and
 * each step is one day, giving 20001 pages. getDateForPosition and getPositionForDate invert each
 * other, and each page is a day fragment built with the shared listener.
 */
package velrato.android.virtuagym.presentation.screen.schedule.overview.view.daymode.view

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import velrato.android.common.data.unit.Timestamp

/** The day pager's pages: one day each, today at [CENTER_POSITION]. */
class ScheduleDayAdapter(activity: FragmentActivity, private val listener: ScheduleDayFragment.Listener) : FragmentStateAdapter(activity) {

    /**
     * Fixed at construction, so pages stay relative to that day even after midnight passes.
     */
    private val today = Timestamp.now().startOfDay()

    override fun getItemCount() = CENTER_POSITION * 2 + 1

    override fun createFragment(position: Int): Fragment = ScheduleDayFragment.newInstance(getDateForPosition(position), listener)

    fun getDateForPosition(position: Int): Timestamp = today.plusDays(position - CENTER_POSITION)

    fun getPositionForDate(date: Timestamp): Int =
        CENTER_POSITION + Math.round((date.startOfDay().millis - today.millis) / DAY_MILLIS.toDouble()).toInt()

    companion object {
        const val CENTER_POSITION = 10000
        private const val DAY_MILLIS = 24 * 60 * 60 * 1000L
    }
}
