package velrato.android.ui.activity.presentation.screen.activity.history.presenter

import velrato.android.activity_core.domain.db.activity.ActivityRepository
import velrato.android.activity_core.domain.db.activitydefinition.ActivityDefinitionRepository
import velrato.android.activity_core.domain.model.activitydefinition.ActivityDefinition
import velrato.android.common.data.analytics.FirebaseAnalyticsInteractor
import velrato.android.ui.activity.presentation.screen.activity.history.view.graph.ActivityHistoryGraphItem
import velrato.android.ui.activity.presentation.screen.activity.history.view.list.ActivityHistoryListItem
import javax.inject.Inject

/** The history of one exercise: its logged activities as graph cards and list rows. */
class ActivityHistoryPresenter @Inject constructor(
    private val activityRepository: ActivityRepository,
    private val activityDefinitionRepository: ActivityDefinitionRepository,
    val analyticsInteractor: FirebaseAnalyticsInteractor
) {

    interface View {
        val activityDefinitionRemoteId: Long
        fun showGraphItems(definition: ActivityDefinition, items: List<ActivityHistoryGraphItem>)
        fun showListItems(definition: ActivityDefinition, items: List<ActivityHistoryListItem>)
        fun showFilterOptions(definition: ActivityDefinition)
    }

    lateinit var view: View

    /** The list runs newest first, the graph in the opposite order (the newest card on the right); the metric filter comes last, once the graph is there. */
    fun loadList() {
        // An unknown definition shows nothing: no view method is called.
        val definition = activityDefinitionRepository.findById(view.activityDefinitionRemoteId) ?: return
        // The graph takes this order as is and the list reverses it, so both depend on the
        // repository returning oldest first.
        val oldestFirst = activityRepository.findByDefinitionId(definition.id)
        view.showGraphItems(definition, oldestFirst.map { ActivityHistoryGraphItem(it) })
        // asReversed reads the same list backwards without copying. With 5 activities, list row 0
        // is graph card 4, and row i is card 4 - i.
        view.showListItems(definition, oldestFirst.asReversed().map { ActivityHistoryListItem(it) })
        view.showFilterOptions(definition)
    }
}
