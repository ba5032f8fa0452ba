/*
 * Declares a Dagger component, scoped @PerFragment, built from what ApplicationComponent exposes
 * plus FragmentModule's Context.
 */
package velrato.android.common.injection.component

import dagger.Component
import velrato.android.common.injection.module.FragmentModule
import velrato.android.common.injection.scope.PerFragment
import velrato.android.common.presentation.widget.fragment.carousel.CarouselFragment
import velrato.android.virtuagym.data.injection.ApplicationComponent

/** A Fragment's graph on top of the application graph. */
@PerFragment
@Component(dependencies = [ApplicationComponent::class], modules = [FragmentModule::class])
interface FragmentComponent {
    fun inject(fragment: CarouselFragment)
}
