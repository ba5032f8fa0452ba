package velrato.android.common.presentation.widget.dialog

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.app.Dialog
import java.lang.ref.WeakReference
import javax.inject.Inject
import javax.inject.Singleton

/** Builds the app's standard dialogs on the screen in front. */
@Singleton
class DialogFactory @Inject constructor(context: Context) {

    private var currentActivity = WeakReference<Activity>(null)

    init {
        (context.applicationContext as Application).registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
            override fun onActivityStarted(activity: Activity) = Unit
            override fun onActivityResumed(activity: Activity) {
                currentActivity = WeakReference(activity)
            }
            override fun onActivityPaused(activity: Activity) = Unit
            override fun onActivityStopped(activity: Activity) = Unit
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
            override fun onActivityDestroyed(activity: Activity) {
                if (currentActivity.get() === activity) currentActivity = WeakReference(null)
            }
        })
    }

    /** A message with an OK button that closes it. */
    fun createMessageDialog(message: String): Dialog =
        AlertDialog.Builder(currentActivity.get())
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .create()
}
