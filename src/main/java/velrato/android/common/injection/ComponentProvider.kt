/*
 * Looks up a feature screen's graph by its component class: it fetches the application graph for
 * the Activity and returns that graph's matching subcomponent, typed as Any.
 */
package velrato.android.common.injection

import android.app.Activity
import velrato.android.features.habits.injection.component.HabitActivityComponent
import velrato.android.features.vod.injection.component.VideoWorkoutActivityComponent
import velrato.android.virtuagym.data.injection.Injector
import kotlin.reflect.KClass

/** Hands out a feature's screen graph (a subcomponent of the application graph) by its type. */
class ComponentProvider {

    fun getComponent(componentClass: KClass<*>, activity: Activity): Any {
        val applicationComponent = Injector.obtain(activity)
        // Only the two listed classes match; any other class throws IllegalArgumentException, so a
        // new feature component needs its own branch.
        return when (componentClass) {
            VideoWorkoutActivityComponent::class -> applicationComponent.videoWorkoutActivityComponent()
            HabitActivityComponent::class -> applicationComponent.habitActivityComponent()
            else -> throw IllegalArgumentException("No component ${componentClass.simpleName}")
        }
    }
}
