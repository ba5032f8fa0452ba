package velrato.android.common.injection.scope

import javax.inject.Scope

/** Lifetime of one Fragment's component. */
@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class PerFragment
