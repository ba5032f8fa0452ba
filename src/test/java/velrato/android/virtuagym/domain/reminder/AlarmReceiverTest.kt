/*
 * Tests the reminder chain from scheduling to the posted notification.
 * ReminderNotificationController sets alarms through AlarmManager, and Robolectric's shadow
 * records them. fireAlarm() takes one recorded alarm, cancels it and passes its saved Intent
 * straight to AlarmReceiver. The tests then check the notifications posted and which alarms
 * remain. Before each test the user is signed in and the workout reminder and habits club features
 * are turned on.
 */
package velrato.android.virtuagym.domain.reminder

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import velrato.android.activity_core.domain.db.activity.ActivityRepository
import velrato.android.activity_core.domain.model.activity.Activity
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.domain.UserDetails
import velrato.android.common.domain.db.DatabaseHelper
import velrato.android.common.domain.model.club.ClubFeatures
import velrato.android.features.habits.domain.db.HabitRepository
import velrato.android.features.habits.domain.model.habit.Habit
import velrato.android.features.habits.domain.model.habit.HabitDay
import velrato.android.features.habits.domain.model.habit.HabitType
import velrato.android.virtuagym.data.notification.reminder.ReminderNotificationController
import velrato.android.virtuagym.data.schedule.ScheduleRepository
import velrato.android.virtuagym.presentation.screen.home.overview.view.HomeActivity
import velrato.android.virtuagym.presentation.screen.schedule.detail.view.ScheduleEventDetailActivity
import velrato.android.virtuagym.presentation.screen.schedule.idleUntil
import velrato.android.virtuagym.presentation.screen.schedule.scheduleClass
import velrato.android.virtuagym.pro.base54.R

@RunWith(RobolectricTestRunner::class)
class AlarmReceiverTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val database = DatabaseHelper(context)
    private val alarmManager = context.getSystemService(AlarmManager::class.java)
    private val alarms: ShadowAlarmManager = shadowOf(alarmManager)
    private val controller = ReminderNotificationController(context, ScheduleRepository(database), UserDetails(context))
    /**
     * Taken once per test, so the saved data and the trigger-time bounds are all relative to the
     * same instant.
     */
    private val now = Timestamp.now()

    /**
     * A getter, so each read returns the notifications posted so far.
     */
    private val notifications: List<Notification>
        get() = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications

    @Before
    fun signIn() {
        UserDetails(context).signIn(1, "member@example.com")
        context.getSharedPreferences(ClubFeatures.PREFERENCES, Context.MODE_PRIVATE).edit()
            .putBoolean(ClubFeatures.KEY_WORKOUT_REMINDERS, true).putBoolean(ClubFeatures.KEY_HABITS, true).apply()
    }

    /** Fires the alarm set last, as AlarmManager would: its broadcast reaches the receiver. */
    private fun fireAlarm() {
        // Chooses the alarm by the latest trigger time. With no alarm scheduled, the !! throws.
        val alarm = alarms.scheduledAlarms.maxByOrNull { it.triggerAtTime }!!
        // Cancelling first removes the fired alarm from the shadow's list, so whatever remains
        // afterwards was set by the receiver.
        alarmManager.cancel(alarm.operation)
        AlarmReceiver().onReceive(context, shadowOf(alarm.operation).savedIntent)
    }

    private fun text(notification: Notification) = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString()

    private fun title(notification: Notification) = notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString()

    @Test
    fun aWorkoutReminderOnAPlannedHabitDayWithNothingDoneSaysSoAndSetsTheNextOne() {
        val habits = HabitRepository(database)
        // The habit is planned for today's weekday only, from seven days ago with no end.
        habits.save(Habit(1, HabitType.CARDIO, 30f, setOf(Habit.Day.fromDayIndex(now.dayIndex())), Habit.Period(now.plusDays(-7), null)))
        // Zero done out of 30 planned today is the case the none-done, some-planned texts cover.
        habits.saveDay(1, HabitDay(now, amountDone = 0, amountPlanned = 30))
        controller.scheduleWorkoutReminder()

        fireAlarm()

        // Either of the two texts may be chosen, so the assertion accepts both, each with the same
        // suffix appended.
        val unnamed = listOf(R.string.habit_reminder_none_done_some_planned_1, R.string.habit_reminder_none_done_some_planned_2)
            .map { context.getString(it) + " \uD83D\uDCAA" }
        assertTrue(text(notifications.single()) in unnamed)
        assertEquals("Velrato Fitness reminder", title(notifications.single()))
        // Only one alarm is left after the fired one was cancelled, so this is the next reminder
        // the receiver set.
        val next = alarms.scheduledAlarms.single()
        assertEquals(192671, shadowOf(next.operation).savedIntent.getIntExtra("alarm_type", 0))
        // The next trigger must fall after now and within the following day.
        assertTrue(next.triggerAtTime > now.millis && next.triggerAtTime <= now.plusDays(1).millis)
    }

    @Test
    fun withoutHabitsTheWorkoutReminderCountsTodaysUnfinishedActivities() {
        val activities = ActivityRepository(database)
        // Guids a and c are not done and b is done, so two count. The session dated yesterday
        // below is left out.
        listOf("a" to false, "b" to true, "c" to false).forEach { (guid, done) ->
            activities.save(Activity(guid, "s", 1, now.millis, 60, 0, 0.0, emptyList(), userId = 1, isDone = done))
        }
        activities.save(Activity("other day", "s", 1, now.plusDays(-1).millis, 60, 0, 0.0, emptyList(), userId = 1))

        controller.scheduleWorkoutReminder()
        fireAlarm()
        idleUntil { notifications.isNotEmpty() }

        assertEquals("2 unfinished activities today", text(notifications.single()))
    }

    @Test
    fun aClassReminderNamesTheClassOpensItAndSetsTheNextBookedOnesReminder() {
        val schedule = ScheduleRepository(database)
        // Yoga starts in two hours, spin in one day and pilates in five hours. Only user 2 takes
        // part in pilates, so for user 1 yoga is due first and spin is next.
        schedule.save(scheduleClass("yoga", Timestamp(now.millis + 2 * 3_600_000L), participants = listOf(1)))
        schedule.save(scheduleClass("spin", now.plusDays(1), type = "Spinning", participants = listOf(1)))
        schedule.save(scheduleClass("pilates", Timestamp(now.millis + 5 * 3_600_000L), type = "Pilates", participants = listOf(2)))
        // The class reminder is set through subscribe() on what scheduleClassReminder returns.
        controller.scheduleClassReminder(now).subscribe()

        fireAlarm()

        val notification = notifications.single()
        assertEquals("Class reminder: Yoga class", title(notification))
        // The text is passed as the failure message, so a mismatch shows the actual wording.
        assertTrue(text(notification), text(notification).startsWith("Yoga class starts at "))
        assertEquals("spin", shadowOf(alarms.scheduledAlarms.single().operation).savedIntent.getStringExtra("event_guid"))

        // The notification's content intent is opened in HomeActivity, which is expected to
        // forward to the class detail screen with the event id.
        val home = Robolectric.buildActivity(HomeActivity::class.java, shadowOf(notification.contentIntent).savedIntent).setup().get()
        val opened = shadowOf(home).nextStartedActivity
        assertEquals(ScheduleEventDetailActivity::class.java.name, opened.component!!.className)
        assertEquals("yoga", opened.getStringExtra("extra_event_id"))
    }

    @Test
    fun remindersSwitchedOffPostNothing() {
        // Both reminder switches are turned off in the controller's own preferences.
        context.getSharedPreferences(ReminderNotificationController.PREFERENCES, Context.MODE_PRIVATE).edit()
            .putBoolean(ReminderNotificationController.KEY_WORKOUT_REMINDER, false)
            .putBoolean(ReminderNotificationController.KEY_CLASS_REMINDER, false).apply()
        ActivityRepository(database).save(Activity("a", "s", 1, now.millis, 60, 0, 0.0, emptyList(), userId = 1))
        ScheduleRepository(database).save(scheduleClass("yoga", Timestamp(now.millis + 2 * 3_600_000L), participants = listOf(1)))

        controller.scheduleWorkoutReminder()
        // fireAlarm() needs an alarm, so scheduling still happens with the switches off. The
        // checks below show the receiver then posts nothing and sets no next alarm.
        fireAlarm()
        controller.scheduleClassReminder(now).subscribe()
        fireAlarm()
        idleUntil { notifications.isNotEmpty() }

        assertEquals(0, notifications.size)
        assertEquals(0, alarms.scheduledAlarms.size)
    }
}
