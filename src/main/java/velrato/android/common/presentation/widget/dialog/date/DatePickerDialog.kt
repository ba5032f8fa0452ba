package velrato.android.common.presentation.widget.dialog.date

import android.content.Context
import android.view.View
import android.widget.DatePicker
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.presentation.widget.dialog.base.OkCancelDialog
import java.util.Calendar

/** Lets the user pick a date, for example a birthday. */
class DatePickerDialog(context: Context) : OkCancelDialog(context) {

    private val datePicker = DatePicker(context)

    /** The picked date. */
    var calendar: Calendar
        get() = Calendar.getInstance().apply {
            clear()
            set(datePicker.year, datePicker.month, datePicker.dayOfMonth)
        }
        set(value) = datePicker.updateDate(value.get(Calendar.YEAR), value.get(Calendar.MONTH), value.get(Calendar.DAY_OF_MONTH))

    /** The latest date that can be picked, while [isDateLimitEnabled]. */
    var maxDate: Timestamp = Timestamp.now()
    var isDateLimitEnabled: Boolean = false

    override fun createContent(): View {
        if (isDateLimitEnabled) {
            datePicker.maxDate = maxDate.millis
        }
        return datePicker
    }
}
