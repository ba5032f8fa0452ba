package velrato.android.common

import android.app.Application
import velrato.android.virtuagym.data.injection.ApplicationComponent
import velrato.android.virtuagym.data.injection.ApplicationModule
import velrato.android.virtuagym.data.injection.DaggerApplicationComponent

/**
 * The app's Application: creates the Dagger graph that every screen, view and receiver injects from.
 */
open class VelratoAppBase : Application() {

    val component: ApplicationComponent by lazy {
        DaggerApplicationComponent.builder().applicationModule(ApplicationModule(this)).build()
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        private lateinit var instance: VelratoAppBase

        @JvmStatic
        fun get(): VelratoAppBase = instance
    }
}
