/*
 * Animator listener for the player page's sparkles view: when the animation starts it sets the
 * view's scale to 0.3 on both axes, and when the animation ends it runs the callback supplied by
 * the caller.
 */
package velrato.android.virtuagym.presentation.screen.activity.player.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

import kotlinx.android.synthetic.main.fragment_activity_player_page.*

class SparklesAnimatorListener(
    private val fragment: ActivityPlayerPageFragment,
    private val onEnd: () -> Unit
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator?) = onEnd()

    override fun onAnimationStart(animation: Animator?) {
        fragment.sparkles.scaleX = 0.3f
        fragment.sparkles.scaleY = 0.3f
    }
}
