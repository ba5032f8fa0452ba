package velrato.android.common.data.unit

import java.io.Serializable
import java.util.Calendar
import java.util.Date

/** A point in time, in milliseconds since the epoch. Days and weeks are those of the device's time zone and locale. */
class Timestamp(val millis: Long) : Serializable {

    val isInFuture: Boolean
        get() = millis > System.currentTimeMillis()

    val calendar: Calendar
        get() = Calendar.getInstance().apply { timeInMillis = millis }

    val date: Date
        get() = Date(millis)

    /**
     * Compared against the clock at each read, so the value can change across midnight.
     */
    val isToday: Boolean
        get() = isSameDay(now())

    val isTomorrow: Boolean
        get() = isSameDay(now().plusDays(1))

    val isYesterday: Boolean
        get() = isSameDay(now().plusDays(-1))

    /**
     * Midnight of the same day in the device's time zone. The calendar getter builds a new
     * Calendar on each call, so this Timestamp's millis never change.
     */
    fun startOfDay(): Timestamp = Timestamp(calendar.apply {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.timeInMillis)

    /** The last millisecond of the day. */
    fun endOfDay(): Timestamp = Timestamp(startOfDay().plusDays(1).millis - 1)

    /** The start of the week's first day (the locale's first day of the week). */
    fun startOfWeek(): Timestamp {
        val day = startOfDay().calendar
        // Days since the locale's first weekday, from 0 to 6. The +7 keeps the result
        // non-negative. For example, when Monday (2) comes first, a Sunday (1) gives (1 - 2 + 7) %
        // 7 = 6.
        val daysIntoWeek = (day.get(Calendar.DAY_OF_WEEK) - day.firstDayOfWeek + 7) % 7
        return startOfDay().plusDays(-daysIntoWeek)
    }

    /**
     * The last millisecond of the sixth day after the week's start, which is the week's seventh
     * day.
     */
    fun endOfWeek(): Timestamp = startOfWeek().plusDays(6).endOfDay()

    /** The same time of day, [days] calendar days later (earlier when negative). */
    fun plusDays(days: Int): Timestamp = Timestamp(calendar.apply { add(Calendar.DAY_OF_MONTH, days) }.timeInMillis)

    /** The weekday, as Calendar.DAY_OF_WEEK (Calendar.SUNDAY .. Calendar.SATURDAY). */
    fun dayIndex(): Int = calendar.get(Calendar.DAY_OF_WEEK)

    /** Whether an event at this time is further away than "about to start" (more than half an hour from now). */
    fun needsLongNotice(): Boolean = millis - System.currentTimeMillis() > 30 * 60_000L

    fun getDayOfMonth(): Int = calendar.get(Calendar.DAY_OF_MONTH)

    fun year(): Int = calendar.get(Calendar.YEAR)

    fun isCurrentYear(): Boolean = year() == now().year()

    /**
     * A null is neither before nor after any moment, so this and isAfter both return false for it.
     */
    fun isBefore(other: Timestamp?): Boolean = other != null && millis < other.millis

    fun isAfter(other: Timestamp?): Boolean = other != null && millis > other.millis

    /**
     * Compares local midnights, so the answer depends on the device's time zone. A null is never
     * the same day.
     */
    fun isSameDay(other: Timestamp?): Boolean =
        other != null && startOfDay().millis == other.startOfDay().millis

    fun isSameDayOrAfter(other: Timestamp): Boolean = isSameDay(other) || isAfter(other)

    /** Whether this moment lies before [reference]. */
    fun isPast(reference: Timestamp): Boolean = isBefore(reference)

    /** "Today", "Tomorrow" or "Yesterday" (a day further away as its date), in the device's language. */
    fun formatRelativeDay(): String =
        android.text.format.DateUtils.getRelativeTimeSpanString(startOfDay().millis, now().startOfDay().millis,
            android.text.format.DateUtils.DAY_IN_MILLIS).toString()

    companion object Factory {
        fun now(): Timestamp = Timestamp(System.currentTimeMillis())

        /** The moment [seconds] unix seconds after the epoch. */
        fun getFromUnix(seconds: Long): Timestamp = Timestamp(seconds * 1000)
        fun fromMillis(millis: Long): Timestamp = Timestamp(millis)
    }
}
