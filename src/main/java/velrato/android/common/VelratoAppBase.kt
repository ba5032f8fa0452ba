package velrato.android.common

import android.app.Activity
import android.app.Application
import android.os.Bundle
import velrato.android.common.domain.notification.NotificationType
import velrato.android.virtuagym.data.injection.ApplicationComponent
import velrato.android.virtuagym.data.injection.ApplicationModule
import velrato.android.virtuagym.data.injection.DaggerApplicationComponent
import velrato.android.virtuagym.pro.base54.R
import java.lang.ref.WeakReference

/**
 * The app's Application: creates the Dagger graph that every screen, view and receiver injects from.
 */
open class VelratoAppBase : Application() {

    /**
     * Built on first access and then kept, so every injection shares one graph.
     */
    val component: ApplicationComponent by lazy {
        DaggerApplicationComponent.builder().applicationModule(ApplicationModule(this)).build()
    }

    /**
     * The reference is weak, so the held screen can still be collected once it is gone.
     */
    private var currentActivityRef: WeakReference<Activity>? = null

    /** The screen in front (the last one created or resumed), for what needs an Activity context. */
    val currentActivity: Activity?
        get() = currentActivityRef?.get()

    override fun onCreate() {
        super.onCreate()
        // Set first so the later steps and any get() or prefs call can use it; before this, get()
        // throws because instance is lateinit.
        instance = this
        NotificationType.createChannels(this)
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = setCurrent(activity)
            override fun onActivityResumed(activity: Activity) = setCurrent(activity)
            override fun onActivityDestroyed(activity: Activity) {
                // Cleared only if the destroyed screen is the current one; a screen destroyed
                // behind another leaves the front one in place.
                if (currentActivity === activity) currentActivityRef = null
            }
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
    }

    /** Whether this build of the app takes text and pictures shared from other apps (R.bool.sharing_enabled). */
    fun isSharingEnabled(): Boolean = resources.getBoolean(R.bool.sharing_enabled)

    private fun setCurrent(activity: Activity) {
        currentActivityRef = WeakReference(activity)
    }

    companion object {
        private lateinit var instance: VelratoAppBase

        @JvmStatic
        fun get(): VelratoAppBase = instance

        /**
         * A new Prefs on each access, all over the same app_prefs file.
         */
        val prefs: Prefs
            get() = Prefs(instance)
    }
}
