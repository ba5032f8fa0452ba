package velrato.android.common.presentation.widget.percentagecircle

import android.view.animation.Animation
import android.view.animation.Transformation
import kotlin.math.roundToInt

/** Raises (or lowers) the circle's fluid from [from] to [to] percent; at the end the circle holds [to]. */
class PercentageCircleAnimation(
    private val circle: PercentageCircle,
    private val from: Float,
    private val to: Float
) : Animation() {

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        // Linear between the two values: from 20 to 80, at time 0.5, gives 50.
        circle.setFluidLevel(from + (to - from) * interpolatedTime)
        // The shown number is set only once the end is reached, and rounded: 79.6 shows 80.
        if (interpolatedTime >= 1f) circle.setPercentageValue(to.roundToInt())
    }
}
