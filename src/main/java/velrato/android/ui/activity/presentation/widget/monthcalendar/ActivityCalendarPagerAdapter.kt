/*
 * Feeds a pager with 2401 month pages centred on the current month, each page a seven-column grid
 * of day cells built in code. getTimestamp turns a page position into a month offset from today,
 * and onBindViewHolder lays out that month's weeks from the start of the week holding its first
 * day. Cells outside the month are blank spacers. Cells inside it are coloured and made tappable
 * according to the setup's minDate and maxDate, and the selected date is shown in bold.
 */
package velrato.android.ui.activity.presentation.widget.monthcalendar

import android.graphics.Typeface
import android.view.Gravity
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import velrato.android.common.data.unit.Timestamp
import velrato.android.virtuagym.pro.base54.R
import java.util.Calendar

/**
 * The month calendar's pages: one grid of days per month, [startPosition] showing the current month.
 * A tap on a day within the setup's limits reports it to [listener].
 */
class ActivityCalendarPagerAdapter(private val activity: FragmentActivity, private val setup: MonthCalendarSetup) :
    RecyclerView.Adapter<ActivityCalendarPagerAdapter.MonthViewHolder>() {

    /**
     * Read at tap time, so a listener set after the pages are bound still receives taps; while it
     * is null, taps are dropped.
     */
    var listener: Listener? = null

    /**
     * The middle page, with 1200 months on each side, so the user can page the same distance
     * either way.
     */
    val startPosition = MONTHS_EACH_SIDE

    /**
     * 1200 × 2 + 1 = 2401 pages: the current month plus one hundred years on each side.
     */
    override fun getItemCount() = MONTHS_EACH_SIDE * 2 + 1

    /** The first day of the page's month; kept within the limits in the months of minDate and maxDate. */
    fun getTimestamp(position: Int): Timestamp {
        // Computed from the current time on every call, so the start position always maps to the
        // month containing the moment of the call.
        val month = Timestamp.now().startOfDay().calendar.apply {
            set(Calendar.DAY_OF_MONTH, 1)
            // The day is set to 1 before adding months, so the result never lands in the wrong
            // month. For example, 31 January plus one month would clamp to the end of February,
            // while 1 January plus one gives 1 February.
            add(Calendar.MONTH, position - startPosition)
        }
        val firstDay = Timestamp(month.timeInMillis)
        // maxDate is checked first, so when both limits fall in the same month the page resolves
        // to maxDate. A limit month returns the limit date itself rather than the 1st.
        return when {
            isSameMonth(firstDay, setup.maxDate) -> setup.maxDate!!
            isSameMonth(firstDay, setup.minDate) -> setup.minDate!!
            else -> firstDay
        }
    }

    /**
     * A null limit never matches; otherwise both year and month must agree.
     */
    private fun isSameMonth(day: Timestamp, other: Timestamp?) = other != null &&
        day.calendar.get(Calendar.YEAR) == other.calendar.get(Calendar.YEAR) &&
        day.calendar.get(Calendar.MONTH) == other.calendar.get(Calendar.MONTH)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MonthViewHolder {
        // Each page is a fresh GridLayout that fills the pager, with seven columns for the days of
        // a week.
        val grid = GridLayout(activity).apply {
            columnCount = 7
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        return MonthViewHolder(grid)
    }

    override fun onBindViewHolder(holder: MonthViewHolder, position: Int) {
        val grid = holder.grid
        grid.removeAllViews()
        // Resets to day 1 because getTimestamp can return a mid-month limit date.
        val firstOfMonth = Timestamp(getTimestamp(position).startOfDay().calendar.apply { set(Calendar.DAY_OF_MONTH, 1) }.timeInMillis)
        // The grid starts at the start of the week holding the 1st, so leading cells can belong to
        // the previous month.
        val weekStart = firstOfMonth.startOfWeek()
        val month = firstOfMonth.calendar.get(Calendar.MONTH)
        // Cells take a seventh of the screen width, not of the grid's width. For example, 1080 / 7
        // = 154 px, with the integer remainder dropped.
        val cellWidth = grid.resources.displayMetrics.widthPixels / 7
        // At most six weeks, 42 cells, are laid out.
        for (index in 0 until 42) {
            val day = weekStart.plusDays(index)
            // At each new week after the first, layout stops once that week starts in another
            // month. For example, a 30-day month starting on the first day of a week fills cells 0
            // to 34 and stops at 35; a 28-day February starting that way stops at 28.
            if (index % 7 == 0 && index > 0 && day.calendar.get(Calendar.MONTH) != month) break
            grid.addView(dayView(day, day.calendar.get(Calendar.MONTH) == month, cellWidth))
        }
    }

    private fun dayView(day: Timestamp, inMonth: Boolean, width: Int) = TextView(activity).apply {
        layoutParams = GridLayout.LayoutParams().apply { this.width = width }
        gravity = Gravity.CENTER
        val padding = resources.getDimensionPixelSize(R.dimen.content_spacing)
        setPadding(0, padding, 0, padding)
        // Cells outside the month keep their width and padding but get no text, colour or
        // listener, so they only hold grid positions.
        if (!inMonth) return@apply
        text = day.getDayOfMonth().toString()
        // A day is reachable when any part of it lies within the limits. For example, a minDate at
        // 15:00 still leaves that whole day tappable, because the day's end is not before it.
        val reachable = !day.endOfDay().isBefore(setup.minDate) && !day.startOfDay().isAfter(setup.maxDate)
        if (day.isSameDay(setup.selectedDate)) setTypeface(typeface, Typeface.BOLD)
        setTextColor(ContextCompat.getColor(activity, if (reachable) R.color.calendar_day else R.color.calendar_day_unreachable))
        // Unreachable days get no click listener. Cells are rebuilt on every bind, so no listener
        // from an earlier bind remains.
        if (reachable) setOnClickListener { listener?.onDateTapped(day) }
    }

    /**
     * The grid is both the holder's item view and the container refilled on each bind.
     */
    class MonthViewHolder(val grid: GridLayout) : RecyclerView.ViewHolder(grid)

    interface Listener {
        fun onDateTapped(date: Timestamp)
    }

    companion object {
        /** How many months the calendar reaches before and after the current one. */
        const val MONTHS_EACH_SIDE = 1200
    }
}
