package velrato.android.common.injection

import velrato.android.virtuagym.data.injection.ApplicationComponent
import velrato.android.virtuagym.data.injection.Injector

/** Entry point to the application graph for the shared (common) widgets. */
object CommonInjector {
    /** The feature screens' graphs. */
    @JvmStatic
    val componentProvider = ComponentProvider()

    /**
     * JvmStatic so Java callers use CommonInjector.obtain() directly; [owner] may be left out.
     */
    @JvmStatic
    fun obtain(owner: Any? = null): ApplicationComponent = Injector.obtain(owner)
}
