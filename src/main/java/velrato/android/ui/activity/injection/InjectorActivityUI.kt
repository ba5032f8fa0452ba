package velrato.android.ui.activity.injection

import velrato.android.virtuagym.data.injection.ApplicationComponent
import velrato.android.virtuagym.data.injection.Injector

/** Entry point to the application graph for the activity screens' views. */
object InjectorActivityUI {
    @JvmStatic
    fun obtain(owner: Any? = null): ApplicationComponent = Injector.obtain(owner)
}
