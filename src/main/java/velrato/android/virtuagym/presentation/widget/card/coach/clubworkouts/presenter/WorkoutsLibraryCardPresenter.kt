/*
 * Fills the card from a workout definition search and hides it when there are none; view must be
 * set before any call. Taps on listed workouts don't come back here directly. They arrive through
 * the shared WorkoutBus, which subscribeToWorkoutBus filters to this card's screen.
 */
package velrato.android.virtuagym.presentation.widget.card.coach.clubworkouts.presenter

import android.content.Context
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.domain.model.difficulty.Difficulty
import velrato.android.common.presentation.adapter.ListItem
import velrato.android.virtuagym.domain.db.workoutplan.PlanDefinitionRepository
import velrato.android.virtuagym.presentation.adapter.workoutcompact.model.WorkoutPreviewListItem
import velrato.android.virtuagym.presentation.navigation.Navigator
import velrato.android.virtuagym.presentation.screen.workout.browser.main.model.WorkoutBus
import velrato.android.virtuagym.presentation.screen.workout.browser.main.model.WorkoutFilter
import velrato.android.virtuagym.presentation.screen.workout.editor.model.WorkoutEditorConstructionParameters
import velrato.android.virtuagym.pro.base54.R
import javax.inject.Inject

/** The coach's workout library card: the first workouts, a tap opens one, "show all" the workout browser. */
class WorkoutsLibraryCardPresenter @Inject constructor(
    private val repository: PlanDefinitionRepository,
    private val navigator: Navigator
) {

    lateinit var view: View

    fun loadData() {
        // Asks for the first six workouts from offset 0 with an empty filter. An empty result
        // hides the card.
        val workouts = repository.search(WorkoutFilter(), 0, LIMIT)
        if (workouts.isEmpty()) {
            view.hideLibrary()
            return
        }
        val resources = view.getContext().resources
        view.showItems(workouts.map {
            WorkoutPreviewListItem(it.localId, it.name,
                resources.getQuantityString(R.plurals.day_plural, it.dayCount, it.dayCount) + " · " +
                    resources.getString(Difficulty.values()[it.level].titleResId))
        })
        view.showLibrary()
    }

    /** Taps on the card's workouts, heard while the card's screen is in front. */
    fun subscribeToWorkoutBus() {
        // Taps are acted on only while this card's context is the navigator's current activity, so
        // a card on another screen doesn't open the editor too.
        WorkoutBus.sOnWorkoutListItemClicked.filter { view.getContext() === navigator.activity }.subscribe {
            navigator.openWorkoutEditor(WorkoutEditorConstructionParameters(it.id, Timestamp.now().millis), false)
        }
    }

    fun onShowAllClicked() {
        navigator.startWorkoutFlow(Timestamp.now(), null)
    }

    interface View {
        fun getContext(): Context
        fun showItems(items: List<ListItem>)
        fun hideLibrary()
        fun showLibrary()
    }

    private companion object {
        const val LIMIT = 6
    }
}
