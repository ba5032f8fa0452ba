package velrato.android.virtuagym.data.injection

import android.app.Application
import android.content.Context
import dagger.Component
import dagger.Module
import dagger.Provides
import velrato.android.virtuagym.presentation.screen.imagezoom.ImageZoomActivity
import velrato.android.virtuagym.presentation.screen.training.onboarding.view.TrainingDetailsOnboardingActivity
import velrato.android.virtuagym.presentation.screen.training.summary.view.TrainingSummaryActivity
import velrato.android.virtuagym.presentation.screen.training.summary.view.WorkoutCompleteView
import javax.inject.Singleton

@Module
class ApplicationModule(private val application: Application) {
    @Provides
    fun provideContext(): Context = application
}

/** The one application graph: an inject method for every screen, view and receiver that injects. */
@Singleton
@Component(modules = [ApplicationModule::class])
interface ApplicationComponent {
    fun inject(activity: ImageZoomActivity)
    fun inject(activity: TrainingDetailsOnboardingActivity)
    fun inject(activity: TrainingSummaryActivity)
    fun inject(view: WorkoutCompleteView)
}
