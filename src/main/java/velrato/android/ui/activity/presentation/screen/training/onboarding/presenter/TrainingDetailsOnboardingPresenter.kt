/*
 * Drives the two steps of the training screen's onboarding. First comes a density step whose
 * preview row follows the radio choice, then a swipe-gesture step reached through Next. The
 * density is stored through DisplayDensityInteractor only when Next is pressed, and the seen flag
 * only when Get started is pressed, so leaving earlier stores neither.
 */
package velrato.android.ui.activity.presentation.screen.training.onboarding.presenter

import android.content.Context
import velrato.android.common.data.analytics.FirebaseAnalyticsInteractor
import velrato.android.ui.activity.presentation.screen.activity.diary.day.model.ActivityDiaryDayItem
import velrato.android.ui.activity.presentation.screen.activity.diary.day.model.DisplayDensity
import velrato.android.ui.activity.presentation.screen.activity.diary.day.model.DisplayDensityInteractor
import velrato.android.ui.activity.presentation.screen.training.onboarding.model.TrainingDetailsOnboardingSettings
import velrato.android.virtuagym.pro.base54.R
import javax.inject.Inject

/**
 * The onboarding of the training screen: the list density (with a preview row), then the swipe
 * gestures; at the end the forwarded screen opens.
 */
class TrainingDetailsOnboardingPresenter @Inject constructor(
    private val context: Context,
    val analyticsInteractor: FirebaseAnalyticsInteractor,
    private val displayDensityInteractor: DisplayDensityInteractor,
    private val onboardingSettings: TrainingDetailsOnboardingSettings
) {

    /**
     * Must be assigned before either button handler runs. updateSwipeActionsActivityItem takes its
     * view as a parameter and does not read this one.
     */
    lateinit var view: View

    /** Shows the preview row as the list shows it in the density chosen on [view]. */
    fun updateSwipeActionsActivityItem(view: View) {
        // The when is used as an expression and so must cover every DisplayDensity; a new density
        // will not compile until it gets a subtitle here.
        val subtitle = when (view.displayDensity) {
            DisplayDensity.COMFORTABLE -> R.string.training_detail_onboarding_preview_subtitle_comfortable
            DisplayDensity.COMPACT -> R.string.training_detail_onboarding_preview_subtitle_compact
        }
        view.showActivityItem(
            ActivityDiaryDayItem(
                context.getString(R.string.training_detail_onboarding_preview_title),
                context.getString(subtitle),
                PREVIEW_IMAGE_ID,
                R.drawable.activity_placeholder
            )
        )
    }

    fun onNextButtonClicked() {
        // Reads the density from the view at click time, so the stored value is whichever radio
        // button is checked then.
        displayDensityInteractor.setDisplayDensity(view.displayDensity)
        view.showIntroAnimation()
    }

    fun onGetStartedButtonClicked() {
        // The flag is written before the forward screen opens, so it stays set whatever that
        // screen does.
        onboardingSettings.isOnboardingSeen = true
        view.openForwardIntent()
    }

    interface View {
        val displayDensity: DisplayDensity
        fun showActivityItem(item: ActivityDiaryDayItem)
        fun showIntroAnimation()
        fun openForwardIntent()
    }

    private companion object {
        const val PREVIEW_IMAGE_ID = "onboarding_preview_activity"
    }
}
