/*
 * Shows a horizontally paged strip of weeks and keeps one selected day. Every page position maps
 * to a week counted from the week containing the moment of construction, which sits at the middle
 * position. Taps, swipes and code calls all change currentSelectedDay first and then call refresh,
 * so every bound page redraws its highlight and indicator dots. Swipes report only the weekday
 * column, while taps and selectDay report the day itself; scrollToDay reports nothing.
 */
package velrato.android.virtuagym.presentation.widget.weekpager

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import velrato.android.common.data.unit.Timestamp
import velrato.android.virtuagym.pro.base54.R

/**
 * A pager of weeks, seven days a page. A tap on a day selects it ([DateChangedListener.onDateChanged]);
 * a swipe to another week selects the same weekday there ([DateChangedListener.onPageChanged]).
 * Selecting by code reports with [selectDay], not with [scrollToDay].
 */
class WeekPager(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * Fixed at construction and used as the anchor of every position: position WEEKS_EACH_SIDE is
     * always this week, even if the view outlives it.
     */
    private val thisWeekStart = Timestamp.now().startOfWeek()
    private val pager = ViewPager2(context).apply { id = R.id.view_pager }
    private var listener: DateChangedListener? = null
    private var indicators: Map<Long, WeekPagerDayView.WeekDayIndicatorState> = emptyMap()

    var currentSelectedDay: Timestamp = Timestamp.now().startOfDay()
        private set

    init {
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(R.dimen.week_pager_height)))
        pager.adapter = WeekAdapter()
        // Runs before the page callback is registered, so the initial jump to today's week reports
        // nothing.
        pager.setCurrentItem(mapTimestampToPosition(currentSelectedDay), false)
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // scrollToDay sets currentSelectedDay before moving the pager, so a page change it
                // causes returns here and no swipe is reported.
                if (position == mapTimestampToPosition(currentSelectedDay)) return
                // The selected day's offset within its week is kept. For example, a day 2 days
                // after its week start, swiped one page forward, becomes weekStart(position) plus
                // 2 days.
                val column = daysBetween(currentSelectedDay.startOfWeek(), currentSelectedDay)
                currentSelectedDay = weekStart(position).plusDays(column)
                refresh()
                listener?.onPageChanged(column)
            }
        })
    }

    fun setOnDateChangeListener(listener: DateChangedListener) {
        this.listener = listener
    }

    fun scrollToDay(day: Timestamp) {
        currentSelectedDay = day.startOfDay()
        // No smooth scroll, and the callback above returns early, so code-driven moves never call
        // onPageChanged.
        pager.setCurrentItem(mapTimestampToPosition(currentSelectedDay), false)
        refresh()
    }

    /** Selects [day] and reports it as a tap on it would. */
    fun selectDay(day: Timestamp) {
        scrollToDay(day)
        listener?.onDateChanged(currentSelectedDay)
    }

    /** The dots under the days, by the day's start in milliseconds; days not named show none. */
    fun setWeekDayIndicators(states: Map<Long, WeekPagerDayView.WeekDayIndicatorState>) {
        indicators = states
        refresh()
    }

    /**
     * Rebinds every page, which is how the selected highlight and dots follow currentSelectedDay
     * and indicators.
     */
    private fun refresh() = pager.adapter?.notifyDataSetChanged()

    /**
     * Snapped with startOfWeek again, so the result is a week start even if adding whole days
     * lands slightly off one.
     */
    private fun weekStart(position: Int) = thisWeekStart.plusDays((position - WEEKS_EACH_SIDE) * 7).startOfWeek()

    /**
     * Days to the target's week start, plus 3, floor-divided by 7, rounds to the nearest whole
     * week. Next week gives (7 + 3) / 7 = 1, so position 521. Two weeks back gives floorDiv(-14 +
     * 3, 7) = -2, so position 518.
     */
    fun mapTimestampToPosition(day: Timestamp) = WEEKS_EACH_SIDE + Math.floorDiv(daysBetween(thisWeekStart, day.startOfWeek()) + 3, 7)

    /**
     * Rounding, not truncating, counts a 23- or 25-hour daylight-saving day as one whole day.
     */
    private fun daysBetween(from: Timestamp, to: Timestamp) =
        Math.round((to.startOfDay().millis - from.startOfDay().millis) / DAY_MILLIS.toDouble()).toInt()

    private inner class WeekAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        // 520 weeks before this week, 520 after, and this week itself: 1041 pages.
        override fun getItemCount() = WEEKS_EACH_SIDE * 2 + 1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val week = LinearLayout(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                // Seven day cells of equal weight fill the row. bind only changes their content,
                // so these cells are reused for every week.
                repeat(7) { addView(WeekPagerDayView(parent.context), LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)) }
            }
            return object : RecyclerView.ViewHolder(week) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val week = holder.itemView as LinearLayout
            val start = weekStart(position)
            for (column in 0 until 7) {
                val day = start.plusDays(column)
                val view = week.getChildAt(column) as WeekPagerDayView
                // Indicator states are looked up by the day's start in milliseconds; a day without
                // an entry gets NONE.
                view.bind(day, day.isSameDay(currentSelectedDay), indicators[day.startOfDay().millis] ?: WeekPagerDayView.WeekDayIndicatorState.NONE)
                // Set again on every bind so that the listener captures the day this cell shows
                // now.
                view.setOnClickListener {
                    currentSelectedDay = day.startOfDay()
                    refresh()
                    listener?.onDateChanged(day.startOfDay())
                }
            }
        }
    }

    interface DateChangedListener {
        fun onDateChanged(day: Timestamp)
        /**
         * Receives the kept weekday column (0–6), not the newly selected day. That day can be read
         * from currentSelectedDay.
         */
        fun onPageChanged(columnPosition: Int)
    }

    companion object {
        /**
         * 520 weeks, roughly ten years, on each side of the current week.
         */
        private const val WEEKS_EACH_SIDE = 520
        private const val DAY_MILLIS = 24 * 60 * 60 * 1000L
    }
}
