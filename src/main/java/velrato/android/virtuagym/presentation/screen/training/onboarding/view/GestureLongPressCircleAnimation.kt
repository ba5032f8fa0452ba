/*
 * Runs the long-press pulse that ends each gesture-demo cycle. The circle grows from nothing to
 * 1.5x scale at 0.2 alpha. Its end action enables the get-started button and restarts the demo
 * loop.
 */
package velrato.android.virtuagym.presentation.screen.training.onboarding.view

import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import velrato.android.common.presentation.widget.button.BrandAwareRaisedButton
import velrato.android.virtuagym.pro.base54.R

internal class GestureLongPressCircleAnimation(private val activity: TrainingDetailsOnboardingActivity) : () -> Unit {
    override fun invoke() {
        // Enabling repeats on every cycle, but only the first pass changes anything, because
        // showIntroAnimation leaves the button disabled.
        val endAction = {
            activity.findViewById<BrandAwareRaisedButton>(R.id.get_started_button).enable()
            activity.startGestureAnimation()
        }
        // Resetting before animating makes each pass start from an invisible point instead of the
        // previous pass's 1.5x, 0.2-alpha end state.
        activity.findViewById<ImageView>(R.id.gesture_long_press_circle).scaleX = 0f
        activity.findViewById<ImageView>(R.id.gesture_long_press_circle).scaleY = 0f
        activity.findViewById<ImageView>(R.id.gesture_long_press_circle).alpha = 0f
        // Waits 200 ms and then runs for 400 ms. If onDestroy cancels this animator, the end
        // action is skipped and the loop stops.
        activity.findViewById<ImageView>(R.id.gesture_long_press_circle).animate()
            .scaleY(1.5f)
            .scaleX(1.5f)
            .alpha(0.2f)
            .setStartDelay(TrainingDetailsOnboardingActivity.IMAGE_ANIMATION_START_DELAY)
            .setDuration(TrainingDetailsOnboardingActivity.IMAGE_ANIMATION_DURATION)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .withEndAction { endAction() }
            .start()
    }
}
