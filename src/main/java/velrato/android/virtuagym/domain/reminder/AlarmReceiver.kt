/*
 * Turns alarm broadcasts into local reminder notifications. The int extra "alarm_type" picks the
 * path. A workout alarm reschedules itself, then shows either a random habit message based on
 * today's habit progress or a count of today's unfinished activities. A class alarm builds its
 * text from intent extras and schedules the next class reminder. Every path ends in
 * showNotification, which routes the tap through HomeActivity, records an analytics event and
 * posts under a fixed id. onReceive must run first, because it injects the fields and stores the
 * context that checkUnfinishedWorkouts reads.
 */
package velrato.android.virtuagym.domain.reminder

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.text.format.DateFormat

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import sqlbuilder.SqlConditions
import sqlbuilder.SqlQueryBuilders

import velrato.android.activity_core.domain.db.activity.ActivityRepository
import velrato.android.activity_core.domain.db.activity.ActivityTable
import velrato.android.common.data.analytics.AnalyticsEvent
import velrato.android.common.data.analytics.FirebaseAnalyticsInteractor
import velrato.android.common.data.analytics.NotificationAnalyticsEvent
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.domain.UserDetails
import velrato.android.common.domain.model.club.ClubFeatures
import velrato.android.common.domain.notification.NotificationType
import velrato.android.common.extensions.RxJavaExtensionsUtils
import velrato.android.features.habits.domain.HabitReminderInteractor
import velrato.android.features.habits.domain.HabitReminderInteractor.HabitReminder
import velrato.android.logging.Logger
import velrato.android.virtuagym.data.injection.Injector
import velrato.android.virtuagym.data.notification.reminder.ReminderNotificationController
import velrato.android.virtuagym.presentation.screen.home.overview.view.HomeActivity
import velrato.android.virtuagym.presentation.screen.schedule.detail.view.ScheduleEventDetailActivity
import velrato.android.virtuagym.pro.base54.R

import kotlinx.coroutines.runBlocking

import javax.inject.Inject

import rx.schedulers.Schedulers

/**
 * The system creates broadcast receivers through the no-argument constructor, so dependencies
 * arrive by field injection inside onReceive rather than through a constructor.
 */
class AlarmReceiver : BroadcastReceiver() {

    /**
     * Read only by checkUnfinishedWorkouts, to load today's activities of the current user.
     */
    @Inject
    lateinit var activityRepository: ActivityRepository

    /**
     * Answers both enable checks and schedules the following workout and class alarms.
     */
    @Inject
    lateinit var reminderNotificationController: ReminderNotificationController

    /**
     * Club-level switches that gate workout reminders and the habit path.
     */
    @Inject
    lateinit var clubFeatures: ClubFeatures

    /**
     * Supplies the habit weeks. Its own userDetails is what the name check reads.
     */
    @Inject
    lateinit var habitReminderInteractor: HabitReminderInteractor

    /**
     * Gives the user id for the activity query and the display name that fills named habit
     * reminders.
     */
    @Inject
    lateinit var userDetails: UserDetails

    /**
     * Receives one notification-created event per posted notification.
     */
    @Inject
    lateinit var analyticsInteractor: FirebaseAnalyticsInteractor

    /**
     * Assigned at the start of each onReceive. Reading it earlier throws
     * UninitializedPropertyAccessException, which is why checkUnfinishedWorkouts depends on
     * onReceive.
     */
    lateinit var context: Context

    /**
     * Holds the broadcast intent of the latest onReceive call.
     */
    lateinit var intent: Intent

    /**
     * Dispatches on the alarm type. All work happens inside this call, either blocking or through
     * subscriptions that may finish after it returns.
     */
    override fun onReceive(context: Context, intent: Intent) {
        this.context = context
        this.intent = intent

        // Must come before any @Inject field is touched, since each is lateinit and throws until
        // set.
        Injector.obtain(context).inject(this)

        // A missing extra reads as 0. A value that equals neither constant leads to no action at
        // all.
        when (intent.getIntExtra("alarm_type", 0)) {
            ReminderNotificationController.WORKOUT_ALARM -> { // workout / habit reminder
                // Both the user setting and the club feature must be on. Otherwise nothing is
                // shown and no further workout alarm is scheduled from here.
                if (reminderNotificationController.isWorkoutReminderEnabled() && clubFeatures.hasWorkoutReminders()) {
                    // The next alarm is set before any content is built, so it does not depend on
                    // the outcome of the code below.
                    reminderNotificationController.scheduleWorkoutReminder()

                    // With habits enabled, the habit messages take the place of the
                    // unfinished-workout count, except when there are no habit weeks.
                    if (clubFeatures.hasHabits()) { // Random Habit Reminder messages
                        // Blocks the receiving thread until the whole block, including loading
                        // habit weeks, has finished.
                        runBlocking {
                            var habitNotification: HabitReminder? = null // don't send a notification by default
                            val habitWeeks = habitReminderInteractor.getHabitWeeks()

                            // An empty list skips the habit logic and falls back to the
                            // unfinished-workout count. A non-empty list never falls back, even
                            // when no notification results.
                            if (habitWeeks.isNotEmpty()) {
                                val today = Timestamp.now()
                                // Only send a notification if today is a planned day
                                var isPlannedday = false
                                // Stops at the first habit whose active period contains today and
                                // whose planned weekdays include today's index. If none matches,
                                // nothing is posted.
                                loop@for (week in habitWeeks) {
                                    if (week.habit.activePeriod.contains(today)) {
                                        // Example: plannedDays with dayIndex values [1, 3] and
                                        // today.dayIndex() returning 3 marks today as planned.
                                        val weekdaysPlanned = week.habit.plannedDays.map { it.dayIndex }
                                        if (weekdaysPlanned.contains(today.dayIndex())) {
                                            isPlannedday = true
                                            break@loop
                                        }
                                    }
                                }

                                // Only send a notification if today is a planned day
                                if (isPlannedday) {
                                    // From each week the first day on the same calendar date as
                                    // now is kept, and weeks without such a day are dropped.
                                    // Excluded days then produce no case.
                                    val now = Timestamp.now()
                                    // find the right "days" to base the reminder on
                                    val days = habitWeeks.map { week ->
                                        week.days.firstOrNull { habitDay ->
                                            habitDay.date.isSameDay(now)
                                        }
                                    }.filterNotNull()

                                    // convert the "days" to the "case matching" factored in un-handled states
                                    val cases = days.mapNotNull { habitDay ->
                                        if (habitDay.isExcluded()) null // excluded days get no case
                                        else if (habitDay.amountDone > 0) { // some done
                                            // Planned above done means work is left. For example,
                                            // planned 3 and done 1 gives SOME_DONE_SOME_PLANNED,
                                            // while planned 2 and done 2, or done above planned,
                                            // gives SOME_DONE_NONE_PLANNED.
                                            if (habitDay.amountPlanned > habitDay.amountDone) { // some done / some planned
                                                HabitReminder.Case.SOME_DONE_SOME_PLANNED
                                            } else { // some done / none planned
                                                HabitReminder.Case.SOME_DONE_NONE_PLANNED
                                            }
                                        } else { // none done
                                            // Here amountDone is at most 0, so any positive plan
                                            // selects NONE_DONE_SOME_PLANNED, and a plan of 0
                                            // falls to NONE_DONE_NONE_PLANNED.
                                            if (habitDay.amountPlanned > habitDay.amountDone) { // none done / some planned
                                                HabitReminder.Case.NONE_DONE_SOME_PLANNED
                                            } else { // none done / none planned
                                                HabitReminder.Case.NONE_DONE_NONE_PLANNED
                                            }
                                        }
                                    }

                                    // take the "highest" case (based on the ordinal)
                                    val habitCase = cases.maxByOrNull { it.ordinal }

                                    // Only send a notification if there's a max Habit Case to base it on
                                    if (habitCase != null) {
                                        // Reached only when some day produced a case. The case
                                        // with the highest ordinal across all habits wins, so the
                                        // declaration order of HabitReminder.Case sets the
                                        // priority.
                                        val userName = habitReminderInteractor.userDetails.getUserDisplayName().trim()
                                        // A name that is blank after trimming, or exactly "-",
                                        // counts as absent, and named reminders are then excluded.
                                        val hasValidName = userName.isNotEmpty() && userName != "-"

                                        // Each entry gives a string resource, its case, whether
                                        // the text takes the user's name, and an optional prefix
                                        // and suffix. A fourth positional argument is the prefix.
                                        val reminders = listOf(
                                            // Addendum for "None Done & None Planned"
                                            HabitReminder(R.string.habit_reminder_none_done_none_planned_named_1, HabitReminder.Case.NONE_DONE_NONE_PLANNED, true, suffix = " \uD83D\uDCC6"),
                                            HabitReminder(R.string.habit_reminder_none_done_none_planned_1, HabitReminder.Case.NONE_DONE_NONE_PLANNED, false, suffix = " \uD83D\uDCA8"),
                                            HabitReminder(R.string.habit_reminder_none_done_none_planned_2, HabitReminder.Case.NONE_DONE_NONE_PLANNED, false, suffix = " \uD83D\uDCC8"),
                                            HabitReminder(R.string.habit_reminder_none_done_none_planned_3, HabitReminder.Case.NONE_DONE_NONE_PLANNED, false, suffix = " \uD83D\uDD25"),
                                            HabitReminder(R.string.habit_reminder_none_done_none_planned_4, HabitReminder.Case.NONE_DONE_NONE_PLANNED, false, suffix = " ☀"),
                                            HabitReminder(R.string.habit_reminder_none_done_none_planned_5, HabitReminder.Case.NONE_DONE_NONE_PLANNED, false, suffix = " \uD83D\uDCAA"),
                                            HabitReminder(R.string.habit_reminder_none_done_none_planned_6, HabitReminder.Case.NONE_DONE_NONE_PLANNED, false, suffix = " \uD83C\uDFC6"),

                                            // Addendum for "None Done & Some Planned"
                                            HabitReminder(R.string.habit_reminder_none_done_some_planned_named_1, HabitReminder.Case.NONE_DONE_SOME_PLANNED, true, suffix = " \uD83D\uDCAA"),
                                            HabitReminder(R.string.habit_reminder_none_done_some_planned_named_2, HabitReminder.Case.NONE_DONE_SOME_PLANNED, true, suffix = " \uD83D\uDE4C"),
                                            HabitReminder(R.string.habit_reminder_none_done_some_planned_named_3, HabitReminder.Case.NONE_DONE_SOME_PLANNED, true, prefix = "\uD83D\uDEA8 "), // 🚨
                                            HabitReminder(R.string.habit_reminder_none_done_some_planned_1, HabitReminder.Case.NONE_DONE_SOME_PLANNED, false, suffix = " \uD83D\uDCAA"),
                                            HabitReminder(R.string.habit_reminder_none_done_some_planned_2, HabitReminder.Case.NONE_DONE_SOME_PLANNED, false, suffix = " \uD83D\uDCAA"),

                                            // Addendum for "Some Done & None Planned"
                                            HabitReminder(R.string.habit_reminder_some_done_none_planned_1_named, HabitReminder.Case.SOME_DONE_NONE_PLANNED, true, suffix = " \uD83D\uDCAA"),
                                            HabitReminder(R.string.habit_reminder_some_done_none_planned_1, HabitReminder.Case.SOME_DONE_NONE_PLANNED,false, suffix = " ⚡"),
                                            HabitReminder(R.string.habit_reminder_some_done_none_planned_2, HabitReminder.Case.SOME_DONE_NONE_PLANNED,false, suffix = " \uD83D\uDCC6"),
                                            HabitReminder(R.string.habit_reminder_some_done_none_planned_3, HabitReminder.Case.SOME_DONE_NONE_PLANNED,false, "\uD83D\uDEA8 ", suffix = " \uD83C\uDFC6"),
                                            HabitReminder(R.string.habit_reminder_some_done_none_planned_4, HabitReminder.Case.SOME_DONE_NONE_PLANNED,false, suffix = " \uD83D\uDC63"),

                                            // Addendum for "Some Done & Some Planned"
                                            HabitReminder(R.string.habit_reminder_some_done_some_planned_named_1, HabitReminder.Case.SOME_DONE_SOME_PLANNED, true, suffix = " \uD83C\uDFC6"),
                                            HabitReminder(R.string.habit_reminder_some_done_some_planned_named_2, HabitReminder.Case.SOME_DONE_SOME_PLANNED, true, suffix = " \uD83D\uDE4C"),
                                            HabitReminder(R.string.habit_reminder_some_done_some_planned_named_3, HabitReminder.Case.SOME_DONE_SOME_PLANNED, true, suffix = " \uD83D\uDE0E"),
                                            HabitReminder(R.string.habit_reminder_some_done_some_planned_named_4, HabitReminder.Case.SOME_DONE_SOME_PLANNED, true, "\uD83D\uDEA8 "), // 🚨
                                            HabitReminder(R.string.habit_reminder_some_done_some_planned_1, HabitReminder.Case.SOME_DONE_SOME_PLANNED, false, suffix = " \uD83D\uDC63"),
                                            HabitReminder(R.string.habit_reminder_some_done_some_planned_2, HabitReminder.Case.SOME_DONE_SOME_PLANNED, false, suffix = " \uD83D\uDCAA"),
                                            HabitReminder(R.string.habit_reminder_some_done_some_planned_3, HabitReminder.Case.SOME_DONE_SOME_PLANNED, false, suffix = " \uD83D\uDCAB"),
                                        )

                                        // Keeps the entries for the chosen case, and drops named
                                        // ones when there is no valid name. One survivor is picked
                                        // at random, or null if none is left. Example:
                                        // NONE_DONE_SOME_PLANNED without a name leaves the two
                                        // unnamed entries, each with a one-in-two chance.
                                        habitNotification = reminders
                                            .filter { it.case == habitCase && (hasValidName || !it.usesName) }
                                            .randomOrNull()
                                    }
                                }
                            } else { // no habits: fall back to the workout reminder
                                // Its query result is handled asynchronously, so the notification
                                // may appear after runBlocking has returned.
                                checkUnfinishedWorkouts()
                            }

                            // Stays null when today is not planned, no case was found or no
                            // reminder matched, and then nothing is posted.
                            if (habitNotification != null) {
                                // The tap target is the calendar for the current day.
                                val intent = HomeActivity.createCalendarIntent(context, Timestamp.now(), false)
                                val title = context.getString(R.string.notification_reminder_workout, context.getString(R.string.app_name))
                                // Unnamed texts are resolved without format arguments, with prefix
                                // and suffix attached around them.
                                val content = habitNotification.run { "$prefix${context.getString(textResId)}$suffix" }
                                // Only named reminders are formatted with the user's name
                                val finalContent = if (habitNotification.usesName) {
                                    // Inside run the receiver is the HabitReminder, so the
                                    // qualified this is needed to reach this class's userDetails.
                                    // The display name is passed untrimmed as the format argument.
                                    habitNotification.run { "$prefix${context.getString(textResId, this@AlarmReceiver.userDetails.getUserDisplayName())}$suffix" }
                                } else content
                                // Uses the same id as the unfinished-workout notification, so each
                                // replaces the other in the shade.
                                showNotification(context, intent, title, finalContent, 192671, NotificationType.HABIT)
                            }
                        }
                    } else {
                        checkUnfinishedWorkouts()
                    }
                }
            }
            // Only the user's class-reminder setting is checked. No club feature gates this path.
            ReminderNotificationController.CLASS_ALARM -> { // booked class reminder
                RxJavaExtensionsUtils.subscribeOnResult(reminderNotificationController.observeClassReminderEnabled()) { isClassRemindersEnabled ->
                    if (isClassRemindersEnabled) {
                        // A missing timestamp extra reads as 0, which becomes the Unix epoch.
                        val myNotificationTimeForClassSeconds = intent.getLongExtra("event_timestamp_seconds", 0)
                        val myNotificationTimeForClass = Timestamp.getFromUnix(myNotificationTimeForClassSeconds)
                        val eventName = intent.getStringExtra("event_name")
                        val eventGUID = intent.getStringExtra("event_guid")
                        // Falls back to club id 1 when the extra is absent.
                        val eventClubId = intent.getLongExtra("event_club_id", 1)
                        // The time is formatted per the device's 12- or 24-hour preference.
                        val androidTime = DateFormat.getTimeFormat(context).format(myNotificationTimeForClass.date)
                        val title = context.getString(R.string.notification_reminder_class, eventName)
                        // The long-notice text takes the event name first and the time second,
                        // while the short-notice text takes them the other way round.
                        val content = if (myNotificationTimeForClass.needsLongNotice()) {
                            context.getString(R.string.class_reminder_long_notice, eventName, androidTime)
                        } else {
                            context.getString(R.string.class_reminder_short_notice, androidTime, eventName)
                        }

                        // Tapping leads to the detail screen for this event GUID and club.
                        val classScreenIntent = ScheduleEventDetailActivity.newIntent(context, eventGUID!!, eventClubId)
                        showNotification(context, classScreenIntent, title, content, 192673, NotificationType.CLASS_REMINDER)

                        // Schedule the reminder of the next booked class after this one. Every class
                        // reminder shares id 192673, so a new one replaces an earlier one still shown.
                        reminderNotificationController.scheduleClassReminder(myNotificationTimeForClass).subscribe()
                    }
                }
            }
        }
    }

    /**
     * Builds a query for the user's non-deleted activities timestamped within today and counts
     * those not done. If any remain, it posts a pluralized workout reminder. It reads the context
     * field, so it relies on onReceive having run.
     */
    @Suppress("SpellCheckingInspection")
    fun checkUnfinishedWorkouts() {
        val today = Timestamp.now()
        val userID = userDetails.getUserId()
        // Both bounds are inclusive in the query below, so activities at exactly the start or end
        // of the day count.
        val startOfToday = today.startOfDay()
        val endOfToday = today.endOfDay()

        // Produces TIMESTAMP >= start AND TIMESTAMP <= end AND DELETED = 0 AND USER_ID = user,
        // ordered by ActivityTable.ORDER. The ordering has no effect on the count.
        val queryBuilder = SqlQueryBuilders.create()
        queryBuilder.selectAllFrom(ActivityTable.NAME)
        queryBuilder.where(ActivityTable.TIMESTAMP)
        queryBuilder.greaterThanOrEquals(startOfToday.millis)
        queryBuilder.and(ActivityTable.TIMESTAMP)
        queryBuilder.lessThanOrEquals(endOfToday.millis)
        SqlConditions.andEquals(queryBuilder, ActivityTable.DELETED, 0)
        SqlConditions.andEquals(queryBuilder, ActivityTable.USER_ID, userID)
        queryBuilder.orderBy(ActivityTable.ORDER)

        // Both the query and the callback run on io scheduler threads, so the notification is
        // posted off the main thread and possibly after onReceive has returned.
        RxJavaExtensionsUtils.subscribeOnResult(activityRepository.findByQuery(queryBuilder.build()).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())) { activities ->
            val incompleteActivityCount = activities.count { !it.isDone }

            // Example: three activities with one done give a count of 2, which picks the plural
            // form and fills its number.
            if (incompleteActivityCount > 0) {
                val intent = HomeActivity.createCalendarIntent(context, Timestamp.now(), false)
                val title = context.getString(R.string.notification_reminder_workout, context.getString(R.string.app_name))
                // The count is passed twice, once to choose the plural category and once as the
                // format argument.
                val quantity = context.resources.getQuantityString(R.plurals.notification_reminder_workout_text, incompleteActivityCount, incompleteActivityCount)
                showNotification(context, intent, title, quantity, 192671, NotificationType.WORKOUT)
            } else {
                // With zero unfinished activities, only a debug log is written and nothing is
                // shown.
                Logger.d("handleWorkoutReminderRequest: no activities planned!")
            }
        }
    }

    /**
     * Shows a notification.
     * To prevent having the same notification shown multiple times,
     * a unique ID has to be provided so that only new notifications are shown,
     * but changed notifications are updated instead.
     * Each notification also clears when it is clicked.
     *
     * @param context   The context.
     * @param intent    The intent to be triggered on clicking the notification.
     * @param title     The title to be shown.
     * @param content   The content to be shown.
     * @param id        A unique ID for this notification.
     */
    fun showNotification(
        context: Context,
        intent: Intent?,
        title: String,
        content: String,
        id: Int,
        notificationType: NotificationType,
    ) {
        // The same event object is attached to the tap intent and tracked right away. It carries
        // the content text, the type's technical name and the source "local".
        val analyticsData = NotificationAnalyticsEvent(content, notificationType.technicalName, "local", null)
        // The tap always opens HomeActivity. The screen-specific intent travels inside it as an
        // extra rather than as the PendingIntent itself.
        val notificationIntent = HomeActivity.createNotificationIntent(context, true).apply {
            action = Intent.ACTION_VIEW
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK) // start HomeActivity in a fresh task
            // A null target leaves out the extra, so a tap just opens HomeActivity.
            intent?.let { putExtra("extra_target_intent", intent) }
            putExtra("extra_notifications_analytics_data", analyticsData)
        }
        // Each notification id has its own request code, so a workout and a class reminder keep
        // their own targets. With FLAG_ONE_SHOT the PendingIntent can fire only once.
        val contentIntent = PendingIntent.getActivity(context, id, notificationIntent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)

        // build notification data (icon, sound, texts, style, etc.)
        val builder = NotificationCompat.Builder(context, notificationType.notificationChannel)
            .setSmallIcon(R.drawable.exercise_icon_white)
            .setAutoCancel(true)
            .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
            .setContentTitle(title)
            .setContentText(content)
            .setStyle(NotificationCompat.BigTextStyle().bigText(content))
            .setCategory(NotificationCompat.CATEGORY_REMINDER)
            .setContentIntent(contentIntent)

        // The analytics event is recorded before the notification is posted.
        analyticsInteractor.trackEvent(AnalyticsEvent.ACTION_APP_CREATE_NOTIFICATION, analyticsData.toAnalyticsParameters())
        // Posting with an id already shown replaces that notification instead of adding a second
        // one.
        NotificationManagerCompat.from(context).notify(id, builder.build())
    }

    companion object {

        const val DEFAULT_REQUEST_CODE = 0
    }
}
