package velrato.android.ui.activity.presentation.widget.monthcalendar

import velrato.android.common.data.unit.Timestamp
import java.io.Serializable

/** What the month calendar opens on and the days it lets the user reach (null: no limit). */
class MonthCalendarSetup(val selectedDate: Timestamp, val minDate: Timestamp?, val maxDate: Timestamp?) : Serializable {
    /** A date picker confirms with its action button; the plain calendar shows the legend instead. */
    var isPickerMode: Boolean = false
}
