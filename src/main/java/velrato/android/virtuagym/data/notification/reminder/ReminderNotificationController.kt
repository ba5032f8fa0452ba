package velrato.android.virtuagym.data.notification.reminder

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import rx.Observable
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.domain.UserDetails
import velrato.android.virtuagym.data.schedule.ScheduleRepository
import velrato.android.virtuagym.domain.reminder.AlarmReceiver
import javax.inject.Inject

/**
 * The workout and class reminders: whether they are on (kept in [PREFERENCES]) and their alarms,
 * which AlarmManager hands to [AlarmReceiver].
 */
class ReminderNotificationController @Inject constructor(
    private val context: Context,
    private val scheduleRepository: ScheduleRepository,
    private val userDetails: UserDetails
) {

    private val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    /**
     * Both reminders count as on until a false is stored for them.
     */
    fun isWorkoutReminderEnabled(): Boolean = preferences.getBoolean(KEY_WORKOUT_REMINDER, true)

    /**
     * The setting is read on each subscription, not when the Observable is built.
     */
    fun observeClassReminderEnabled(): Observable<Boolean> =
        Observable.fromCallable { preferences.getBoolean(KEY_CLASS_REMINDER, true) }

    /** Sets the alarm for the next workout reminder: the reminder's time of day, today or else tomorrow. */
    fun scheduleWorkoutReminder() {
        // Minutes after midnight; the default, 18 * 60, is 18:00.
        val minuteOfDay = preferences.getInt(KEY_WORKOUT_REMINDER_MINUTE_OF_DAY, DEFAULT_WORKOUT_REMINDER_MINUTE_OF_DAY)
        val now = Timestamp.now()
        var next = Timestamp(now.startOfDay().millis + minuteOfDay * MINUTE)
        // At or after the reminder time it moves to tomorrow: at 19:30 with the default 1080, the
        // alarm is 18:00 tomorrow.
        if (!next.isAfter(now)) next = next.plusDays(1)
        setAlarm(next, WORKOUT_ALARM, Intent())
    }

    /**
     * Sets the alarm for the reminder of the user's first booked class that starts after [after],
     * [KEY_CLASS_REMINDER_MINUTES_BEFORE] minutes before its start; with none, the alarm is cancelled.
     */
    fun scheduleClassReminder(after: Timestamp): Observable<Unit> = Observable.fromCallable {
        // A class reminder carries its class's start in whole seconds: a class within that second is that class.
        val lastOfSecond = Timestamp(after.millis - after.millis % 1000 + 999)
        // Only booked classes, not waiting-list ones, get a reminder.
        val event = scheduleRepository.getNextBookedEvent(userDetails.getUserId(), lastOfSecond)
        if (event == null) {
            // Cancelling matches on the request code and intent, not on extras, so an empty Intent
            // finds the class alarm.
            alarmManager().cancel(pendingIntent(CLASS_ALARM, Intent()))
        } else {
            val minutesBefore = preferences.getInt(KEY_CLASS_REMINDER_MINUTES_BEFORE, DEFAULT_CLASS_REMINDER_MINUTES_BEFORE)
            // With the default 60, a class at 10:00 rings at 9:00; a time already past makes
            // AlarmManager fire at once.
            setAlarm(Timestamp(event.startTimestamp.millis - minutesBefore * MINUTE), CLASS_ALARM, Intent()
                .putExtra("event_timestamp_seconds", event.startTimestamp.millis / 1000)
                .putExtra("event_name", event.name)
                .putExtra("event_guid", event.eventId)
                .putExtra("event_club_id", event.clubId))
        }
    }

    private fun setAlarm(time: Timestamp, alarmType: Int, extras: Intent) {
        alarmManager().set(AlarmManager.RTC_WAKEUP, time.millis, pendingIntent(alarmType, extras))
    }

    // One alarm per type: the request code is the type, so a new alarm replaces the one set before.
    private fun pendingIntent(alarmType: Int, extras: Intent): PendingIntent =
        PendingIntent.getBroadcast(context, alarmType,
            Intent(context, AlarmReceiver::class.java).putExtras(extras).putExtra("alarm_type", alarmType),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

    private fun alarmManager() = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    companion object {
        const val PREFERENCES = "reminder_settings"
        const val KEY_WORKOUT_REMINDER = "workout_reminder"
        const val KEY_WORKOUT_REMINDER_MINUTE_OF_DAY = "workout_reminder_minute_of_day"
        const val KEY_CLASS_REMINDER = "class_reminder"
        const val KEY_CLASS_REMINDER_MINUTES_BEFORE = "class_reminder_minutes_before"
        /**
         * These are also the request codes, so the two must differ or one alarm would replace the
         * other.
         */
        const val WORKOUT_ALARM = 192671
        const val CLASS_ALARM = 192673
        private const val DEFAULT_WORKOUT_REMINDER_MINUTE_OF_DAY = 18 * 60
        private const val DEFAULT_CLASS_REMINDER_MINUTES_BEFORE = 60
        /**
         * A Long, so minutes * MINUTE is computed in Long and can't overflow Int.
         */
        private const val MINUTE = 60_000L
    }
}
