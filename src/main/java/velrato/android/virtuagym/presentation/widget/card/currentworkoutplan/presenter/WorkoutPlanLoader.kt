/*
 * Loads the plan for the current day and fills the current workout plan card. The presenter
 * supplies the model, settings, view, resources and date formatting. The loader is a suspend
 * function: it awaits loadItem, hides the spinner, and then shows either an empty state or the
 * plan's details. Because it then works on views, the coroutine must resume on the main thread.
 * The developer app shows a no-content placeholder, while other builds show a promotion.
 */
package velrato.android.virtuagym.presentation.widget.card.currentworkoutplan.presenter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.extensions.invisible
import velrato.android.common.presentation.widget.loader.BrandAwareLoader
import velrato.android.common.presentation.widget.nocontent.NoContentView
import velrato.android.virtuagym.pro.base54.R
import workoutpromotion.WorkoutPromotionListener

class WorkoutPlanLoader(private val presenter: CurrentWorkoutPlanPresenter) {

    suspend fun loadWorkoutPlan() {
        // The lookup is keyed on midnight of today, so any time during the same day gives the same
        // query.
        val timestamp = Timestamp.now().startOfDay()
        val workoutPlan = presenter.currentWorkoutPlanModel.loadItem(timestamp)
        val loader = presenter.view.findViewById<BrandAwareLoader>(R.id.loader)
        loader.invisible()

        // A plan whose start date is epoch 0 counts as no plan at all.
        if (workoutPlan == null || workoutPlan.startDate.millis == 0L) {
            // The developer app hides the content and dark background and shows the empty message
            // with a placeholder thumbnail. Other builds show a promotion instead.
            if (presenter.settings.isDeveloperApp) {
                presenter.view.findViewById<NoContentView>(R.id.no_content).setContentRes(null, R.string.card_workouts_empty)
                presenter.view.findViewById<ImageView>(R.id.current_workout_thumb).setImageDrawable(
                        ContextCompat.getDrawable(presenter.view.context, R.drawable.workouts_place_holder)
                )
                presenter.view.findViewById<RelativeLayout>(R.id.workout_content).isVisible = false
                presenter.view.findViewById<LinearLayout>(R.id.dark_background).isVisible = false
                presenter.view.findViewById<NoContentView>(R.id.no_content).isVisible = true
            } else {
                presenter.view.setPromotion(R.drawable.ic_workouts_promotion, R.string.workout_card_promotion_text,
                        WorkoutPromotionListener(presenter.view, 0)
                )
            }
        } else {
            // These two views are made visible again and any promotion is removed, which undoes an
            // earlier empty state on reload.
            presenter.view.findViewById<RelativeLayout>(R.id.workout_content).setVisibility(View.VISIBLE)
            presenter.view.findViewById<LinearLayout>(R.id.dark_background).setVisibility(View.VISIBLE)
            presenter.view.removePromotion()
            presenter.view.setName(workoutPlan.title)
            val startTimeString = presenter.formatTimestamp(workoutPlan.startDate)
            val endTimeString = presenter.formatTimestamp(workoutPlan.endDate)

            // A plan counts as ended only if its whole end day is before today. A plan ending
            // today is still current, while one that ended yesterday at 23:59:59 is ended.
            val isEnded = Timestamp.now().startOfDay().isAfter(workoutPlan.endDate.endOfDay())
            // A plan counts as future only if its start day begins after today ends, so a plan
            // starting today is current.
            val isInFuture = Timestamp.now().endOfDay().isBefore(workoutPlan.startDate.startOfDay())
            presenter.view.setDuration(
                    when {
                        isEnded -> {
                            val scheduledWorkoutFormat = presenter.resources.getString(R.string.current_workout_start_end_expired)
                            String.format(scheduledWorkoutFormat, startTimeString, endTimeString)
                        }
                        isInFuture -> {
                            val scheduledWorkoutFormat = presenter.resources.getString(R.string.current_workout_start_end_future)
                            String.format(scheduledWorkoutFormat, startTimeString, endTimeString)
                        }
                        else -> {
                            val scheduledWorkoutFormat = presenter.resources.getString(R.string.current_workout_start_end)
                            String.format(scheduledWorkoutFormat, startTimeString, endTimeString)
                        }
                    }
            )
            presenter.view.setImage(workoutPlan.imageUrl)
            val percentage = workoutPlan.doneExerciseCount / workoutPlan.exerciseCount.toDouble() * 100
            presenter.view.setProgressPercentage(Math.round(percentage).toInt())
            val exercisesDone = workoutPlan.doneExerciseCount
            // The text formats the raw count of done exercises, not the percentage.
            val doneString = String.format(presenter.resources.getString(R.string.current_workout_exercises_done), exercisesDone)
            presenter.view.setExercisesDone(doneString)
        }
    }
}
