/*
 * Lays its children out vertically and, on playAnimation, fades and scales each from 0.6 to full
 * size in turn, every child starting 150 ms after the one before it; e.g. the third child starts
 * at 300 ms and ends at 600 ms. The interactor field is filled by the injection in init.
 */
package velrato.android.virtuagym.presentation.screen.training.summary.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import velrato.android.ui.activity.presentation.screen.training.summary.model.TrainingSummaryOptionsInteractor
import velrato.android.virtuagym.data.injection.Injector
import javax.inject.Inject

/** The celebration of a finished training: its parts come in one after the other. */
class WorkoutCompleteView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    @Inject
    lateinit var trainingSummaryOptionsInteractor: TrainingSummaryOptionsInteractor

    init {
        orientation = VERTICAL
        Injector.obtain(this).inject(this)
    }

    /**
     * Each call resets every child first, so replaying starts again from transparent.
     */
    fun playAnimation() {
        for (index in 0 until childCount) {
            getChildAt(index).apply {
                alpha = 0f
                scaleX = START_SCALE
                scaleY = START_SCALE
                animate().alpha(1f).scaleX(1f).scaleY(1f)
                    .setStartDelay(index * STEP_DELAY)
                    .setDuration(STEP_DURATION)
                    .start()
            }
        }
    }

    private companion object {
        const val START_SCALE = 0.6f
        const val STEP_DELAY = 150L
        const val STEP_DURATION = 300L
    }
}
