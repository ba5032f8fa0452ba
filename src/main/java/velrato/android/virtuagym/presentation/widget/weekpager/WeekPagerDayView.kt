/*
 * Builds one day cell as a vertical stack: weekday name, day number and an indicator dot. bind
 * fully resets the cell's text, style, colour and dot, so a recycled cell never keeps the state of
 * the day it showed before.
 */
package velrato.android.virtuagym.presentation.widget.weekpager

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.domain.branding.PrimaryColor
import velrato.android.virtuagym.pro.base54.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** One day of the week pager: weekday, day number (in the brand colour when selected) and a dot for what is on it. */
class WeekPagerDayView(context: Context) : LinearLayout(context) {

    private val weekday = TextView(context)
    private val number = TextView(context)
    private val indicator = View(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        // Half of the content spacing is used as the vertical padding, and the same value becomes
        // the dot's diameter below.
        val padding = resources.getDimensionPixelSize(R.dimen.content_spacing) / 2
        setPadding(0, padding, 0, padding)
        weekday.gravity = Gravity.CENTER
        number.gravity = Gravity.CENTER
        addView(weekday)
        addView(number)
        val dot = padding
        // The dot is square, padding × padding, with half that size as a gap above it.
        addView(indicator, LayoutParams(dot, dot).apply { topMargin = dot / 2 })
    }

    fun bind(day: Timestamp, isSelected: Boolean, state: WeekDayIndicatorState) {
        // Formatted in the device's default locale, so weekday names follow the system language.
        weekday.text = SimpleDateFormat("EEEEE", Locale.getDefault()).format(Date(day.millis))
        number.text = day.getDayOfMonth().toString()
        number.setTypeface(null, if (isSelected) Typeface.BOLD else Typeface.NORMAL)
        // The selected colour is read from PrimaryColor on each bind, so a changed brand colour
        // appears on the next rebind.
        number.setTextColor(if (isSelected) PrimaryColor(context).getColor() else ContextCompat.getColor(context, R.color.calendar_day))
        indicator.setBackgroundResource(R.drawable.week_day_indicator)
        // mutate gives this cell its own drawable state, so tinting one dot leaves the other
        // cells' dots, loaded from the same resource, unchanged.
        indicator.background.mutate().setTint(ContextCompat.getColor(context, state.colorResId))
        // INVISIBLE rather than GONE keeps the dot's space, so cells with and without a dot stay
        // the same height.
        indicator.visibility = if (state == WeekDayIndicatorState.NONE) View.INVISIBLE else View.VISIBLE
    }

    /** What a day holds: nothing, something still to do, or only done activities. */
    enum class WeekDayIndicatorState(val colorResId: Int) {
        /**
         * NONE still has a colour for the tint step, but its dot is hidden.
         */
        NONE(R.color.calendar_day_unreachable),
        PLANNED(R.color.calendar_day_planned),
        DONE(R.color.calendar_day_done)
    }
}
