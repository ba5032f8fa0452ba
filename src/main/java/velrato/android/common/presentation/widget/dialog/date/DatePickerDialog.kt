package velrato.android.common.presentation.widget.dialog.date

import android.content.Context
import android.view.View
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.TextView
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.presentation.widget.dialog.base.OkCancelDialog
import velrato.android.virtuagym.pro.base54.R
import java.util.Calendar

/** Lets the user pick a date, for example a birthday. */
class DatePickerDialog(context: Context) : OkCancelDialog(context) {

    /**
     * Built with the dialog, so a date set through calendar before show() is kept.
     */
    private val datePicker = DatePicker(context)
    private val termsAndConditions = TextView(context).apply { setText(R.string.date_picker_terms_and_conditions) }

    /** The picked date. */
    var calendar: Calendar
        get() = Calendar.getInstance().apply {
            // clear() first, so the result is midnight of the picked day rather than carrying the
            // current time of day.
            clear()
            set(datePicker.year, datePicker.month, datePicker.dayOfMonth)
        }
        set(value) = datePicker.updateDate(value.get(Calendar.YEAR), value.get(Calendar.MONTH), value.get(Calendar.DAY_OF_MONTH))

    /** Colour of the OK button; by default the theme's. */
    var dialogAccentColor: Int? = null

    /** Shows a note that the date is used as the terms and conditions say. */
    var termsAndConditionsVisible: Boolean = false

    /** The latest date that can be picked, while [isDateLimitEnabled]. */
    var maxDate: Timestamp = Timestamp.now()
    var isDateLimitEnabled: Boolean = false

    override fun createContent(): View = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        // Read only while the content is built, so set maxDate and isDateLimitEnabled before
        // show().
        if (isDateLimitEnabled) {
            datePicker.maxDate = maxDate.millis
        }
        addView(datePicker)
        termsAndConditions.visibility = if (termsAndConditionsVisible) View.VISIBLE else View.GONE
        addView(termsAndConditions)
        // null leaves the button in the theme's colour.
        dialogAccentColor?.let { okButton.setTextColor(it) }
    }
}
