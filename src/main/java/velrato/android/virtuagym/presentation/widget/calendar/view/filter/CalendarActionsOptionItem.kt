/*
 * The constant order is the order of the calendar's actions sheet, since the day page filters
 * values() without sorting.
 */
package velrato.android.virtuagym.presentation.widget.calendar.view.filter

import androidx.annotation.StringRes
import velrato.android.virtuagym.pro.base54.R

/** The actions the calendar offers on a diary row. */
enum class CalendarActionsOptionItem(@StringRes val titleResId: Int) {
    OPEN(R.string.calendar_action_open),
    MOVE(R.string.calendar_action_move),
    DUPLICATE(R.string.calendar_action_duplicate),
    MARK_AS_DONE(R.string.calendar_action_mark_as_done),
    DELETE(R.string.calendar_action_delete)
}
