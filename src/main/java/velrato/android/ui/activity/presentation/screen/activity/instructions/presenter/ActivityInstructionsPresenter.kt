/*
 * Holds the analytics interactor for the instructions screen and declares the View that screen
 * implements. The View supplies the exercise definition and shows its video and its list of
 * instructions.
 */
package velrato.android.ui.activity.presentation.screen.activity.instructions.presenter

import velrato.android.activity_core.domain.model.activitydefinition.ActivityDefinition
import velrato.android.activity_core.domain.model.activityinfo.ActivityInfo
import velrato.android.activity_core.domain.model.activityinstruction.ActivityInstruction
import velrato.android.common.data.analytics.FirebaseAnalyticsInteractor
import javax.inject.Inject

/** The instructions screen: its screen view is tracked through [analyticsInteractor]. */
class ActivityInstructionsPresenter @Inject constructor(val analyticsInteractor: FirebaseAnalyticsInteractor) {

    interface View {
        fun getActivityDefinition(): ActivityDefinition
        /**
         * Takes an ActivityInfo, which pairs an activity with its definition, rather than the
         * definition alone.
         */
        fun showActivityVideo(activityInfo: ActivityInfo)
        fun showInstructions(instructions: List<ActivityInstruction>)
    }
}
