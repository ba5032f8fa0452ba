package velrato.android.features.vod.injection.component

import dagger.Subcomponent
import velrato.android.features.vod.presentation.screen.overview.view.VideoWorkoutOverviewActivity

/** The video workout screens' graph, on top of the application graph. */
@Subcomponent
interface VideoWorkoutActivityComponent {
    fun inject(activity: VideoWorkoutOverviewActivity)
}
