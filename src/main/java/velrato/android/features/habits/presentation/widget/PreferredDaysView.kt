/*
 * Lays out seven check boxes side by side with equal width and keys each by its
 * Calendar.DAY_OF_WEEK number. Callers read and set the selection through those numbers only,
 * never through the boxes themselves.
 */
package velrato.android.features.habits.presentation.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.CheckBox
import android.widget.LinearLayout
import java.text.DateFormatSymbols
import java.util.Calendar

/**
 * The seven weekdays as toggles, from the locale's first day of the week; days are their
 * Calendar.DAY_OF_WEEK indices.
 */
class PreferredDaysView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val toggles: Map<Int, CheckBox>

    init {
        orientation = HORIZONTAL
        val names = DateFormatSymbols.getInstance().shortWeekdays
        val first = Calendar.getInstance().firstDayOfWeek
        // The formula rotates the week to begin at the locale's first day. For example, with first
        // = Calendar.MONDAY (2), it = 0 gives 2 (Monday), it = 5 gives 7 (Saturday) and it = 6
        // gives 1 (Sunday). associateWith keeps this order for the boxes it adds.
        toggles = (0 until 7).map { (first - 1 + it) % 7 + 1 }.associateWith { day ->
            CheckBox(context).apply {
                // shortWeekdays is indexed by the Calendar day constants, so names[day] is the
                // label of this toggle's day.
                text = names[day]
                gravity = Gravity.CENTER
                layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
            }.also { addView(it) }
        }
    }

    val selectedDays: Set<Int>
        get() = toggles.filterValues { it.isChecked }.keys

    fun setSelectedDays(days: MutableSet<Int>) {
        // Every toggle is set, so a day missing from days is unchecked.
        toggles.forEach { (day, toggle) -> toggle.isChecked = day in days }
    }
}
