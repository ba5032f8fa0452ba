package velrato.android.features.habits.injection.component

import dagger.Subcomponent
import velrato.android.features.habits.presentation.screen.settings.detail.view.HabitSettingsDetailActivity

/** The habit screens' graph, on top of the application graph. */
@Subcomponent
interface HabitActivityComponent {
    fun inject(activity: HabitSettingsDetailActivity)
}
