package velrato.android.virtuagym.data.injection

import velrato.android.common.VelratoAppBase

/** Entry point to the application graph for Activities, Fragments, Views and receivers alike. */
object Injector {
    /**
     * The owner is ignored: every caller gets the same application component.
     */
    @JvmStatic
    fun obtain(@Suppress("UNUSED_PARAMETER") owner: Any? = null): ApplicationComponent = VelratoAppBase.get().component
}
