package velrato.android.common.data.unit

import java.io.Serializable
import java.util.Calendar

/** A point in time, in milliseconds since the epoch. */
class Timestamp(val millis: Long) : Serializable {

    val isInFuture: Boolean
        get() = millis > System.currentTimeMillis()

    val calendar: Calendar
        get() = Calendar.getInstance().apply { timeInMillis = millis }

    fun isCurrentYear(): Boolean = calendar.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)

    companion object Factory {
        fun now(): Timestamp = Timestamp(System.currentTimeMillis())
    }
}
