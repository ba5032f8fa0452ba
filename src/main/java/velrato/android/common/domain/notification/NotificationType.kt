package velrato.android.common.domain.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.annotation.StringRes
import velrato.android.virtuagym.pro.base54.R

/** The kinds of notification the app posts: their name in analytics and the channel they go to. */
enum class NotificationType(val technicalName: String, val notificationChannel: String) {
    /**
     * Workout and habit reminders share one channel, so the user mutes or allows them together.
     */
    WORKOUT("workout_reminder", Channel.REMINDERS.id),
    HABIT("habit_reminder", Channel.REMINDERS.id),
    CLASS_REMINDER("class_reminder", Channel.CLASSES.id);

    /**
     * The ids are the channel ids the system keeps; changing one creates a new channel next to the
     * old one.
     */
    private enum class Channel(val id: String, @StringRes val nameResId: Int) {
        REMINDERS("reminders", R.string.notification_channel_reminders),
        CLASSES("class_reminders", R.string.notification_channel_class_reminders)
    }

    companion object {
        /** Sets up the channels (from Android 8 a notification shows only in an existing channel). */
        fun createChannels(context: Context) {
            // NotificationChannel exists only from Android 8 (API 26); before that nothing needs
            // creating.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
            val manager = context.getSystemService(NotificationManager::class.java)
            Channel.values().forEach {
                // Creating a channel whose id already exists is allowed and updates its name, so
                // this can run at every start.
                manager.createNotificationChannel(NotificationChannel(it.id, context.getString(it.nameResId), NotificationManager.IMPORTANCE_DEFAULT))
            }
        }
    }
}
