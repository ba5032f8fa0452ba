package listener

import android.animation.ValueAnimator
import velrato.android.common.presentation.widget.percentagecircle.PercentageCircle
import velrato.android.virtuagym.presentation.widget.card.bodycomposition.view.BodyCompositionCard
import velrato.android.virtuagym.pro.base54.R

/** Fills the card's water circle frame by frame: the animated fraction (0..1) of its percentage. */
class WaterLevelUpdateListener(private val card: BodyCompositionCard) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val water = card.findViewById<PercentageCircle>(R.id.water)
        // The animator must produce Float values, or this cast throws. At fraction 0.5, a 60
        // percent circle is filled to 30.
        water.setFluidLevel(water.getPercentage() * (animation.animatedValue as Float))
    }
}
