package celebration

import kotlinx.android.synthetic.main.activity_training_summary.*
import velrato.android.virtuagym.presentation.screen.training.summary.view.TrainingSummaryActivity

/** Lets the confetti of the training summary fall. */
class ConfettiStartRunnable(private val activity: TrainingSummaryActivity) : Runnable {
    override fun run() {
        // The activity's layout must already be set, because confetti is found in it.
        activity.confetti.start()
    }
}
