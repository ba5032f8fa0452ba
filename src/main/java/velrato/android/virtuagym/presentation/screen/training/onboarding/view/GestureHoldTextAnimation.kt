/*
 * Called as the first action of the final swipe step in startGestureAnimation: it sets the hint
 * text to the hold message, fades out the swipe-left and select-mode icons, and fades in the
 * long-press icon.
 */
package velrato.android.virtuagym.presentation.screen.training.onboarding.view

import android.widget.ImageView
import android.widget.TextView
import velrato.android.common.extensions.fadeIn
import velrato.android.common.extensions.fadeOut
import velrato.android.common.extensions.fadeOutToGone
import velrato.android.virtuagym.pro.base54.R

/**
 * Implementing () -> Unit lets an instance be passed directly where animateSwipeGesture expects a
 * lambda.
 */
internal class GestureHoldTextAnimation(private val activity: TrainingDetailsOnboardingActivity) : () -> Unit {
    override fun invoke() {
        activity.findViewById<TextView>(R.id.gesture_animation_information).setText(R.string.training_detail_onboarding_swipe_actions_hold)
        activity.findViewById<ImageView>(R.id.gesture_swipe_left_icon).fadeOut()
        activity.findViewById<ImageView>(R.id.select_mode_icon).fadeOutToGone()
        activity.findViewById<ImageView>(R.id.gesture_long_press_icon).fadeIn()
    }
}
