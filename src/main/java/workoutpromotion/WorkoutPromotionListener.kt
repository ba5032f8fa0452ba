package workoutpromotion

import android.view.View
import velrato.android.virtuagym.presentation.widget.card.currentworkoutplan.view.CurrentWorkoutPlanCard
import velrato.android.virtuagym.pro.base54.R

/** Opens the workout plan promotion of the current workout plan card. */
class WorkoutPromotionListener(private val card: CurrentWorkoutPlanCard, @Suppress("UNUSED_PARAMETER") index: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Every click shows the same promotion, whichever card index was passed in; the clicked
        // view is not read.
        card.showPromotionDialog(R.drawable.ic_workouts_promotion, R.string.workout_card_promotion_description, null)
    }
}
