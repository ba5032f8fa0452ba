/*
 * Starts loading the current workout plan on the main thread by handing the work to a
 * WorkoutPlanLoader bound to this presenter, and gives the card a date format.
 */
package velrato.android.virtuagym.presentation.widget.card.currentworkoutplan.presenter

import android.content.Context
import android.content.res.Resources
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.domain.AppSettings
import velrato.android.common.domain.conversion.DateFormatter
import velrato.android.virtuagym.presentation.widget.card.currentworkoutplan.model.CurrentWorkoutPlanModel
import velrato.android.virtuagym.presentation.widget.card.currentworkoutplan.view.CurrentWorkoutPlanCard
import javax.inject.Inject

/** Fills the current workout plan card through [WorkoutPlanLoader]. */
class CurrentWorkoutPlanPresenter @Inject constructor(
    context: Context,
    val currentWorkoutPlanModel: CurrentWorkoutPlanModel,
    val settings: AppSettings,
    private val dateFormatter: DateFormatter
) {
    /**
     * The card sets this in its initView, before its loadData can start a load.
     */
    lateinit var view: CurrentWorkoutPlanCard

    val resources: Resources = context.resources

    /**
     * Coroutines launched here start on the main thread, where view calls can be made.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    fun loadWorkoutPlan() {
        // Each call builds a fresh loader bound to this presenter, so calls in quick succession
        // run as separate coroutines.
        scope.launch { WorkoutPlanLoader(this@CurrentWorkoutPlanPresenter).loadWorkoutPlan() }
    }

    fun formatTimestamp(ts: Timestamp): String = dateFormatter.getDate(DateFormatter.DateFormat._1_JAN, ts)
}
