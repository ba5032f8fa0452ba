/*
 * Formats a Timestamp with one of a fixed set of SimpleDateFormat patterns in the device's default
 * locale.
 */
package velrato.android.common.domain.conversion

import velrato.android.common.data.unit.Timestamp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject

/** Formats dates for display. */
class DateFormatter @Inject constructor() {

    /** The formats are named after how they show 1 January 1970. */
    enum class DateFormat(val pattern: String) {
        _1_01_1970_HYPHENATED("d-MM-yyyy"),
        _1_JAN("d MMM"),
        _THURSDAY("EEEE"),
        _1_JAN_70("d MMM yy"),
        /**
         * "LLLL" is the standalone month name, as used for a month on its own.
         */
        _JANUARY("LLLL"),
        _THURSDAY_1_JANUARY("EEEE d MMMM")
    }

    /**
     * A new formatter per call, so no SimpleDateFormat instance is shared between threads.
     */
    fun getDate(format: DateFormat, date: Timestamp): String =
        SimpleDateFormat(format.pattern, Locale.getDefault()).format(Date(date.millis))
}
