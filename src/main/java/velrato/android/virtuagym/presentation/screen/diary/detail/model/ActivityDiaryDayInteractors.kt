package velrato.android.virtuagym.presentation.screen.diary.detail.model

import rx.Single
import velrato.android.activity_core.domain.db.activity.ActivityRepository
import velrato.android.activity_core.domain.model.activityeditabledata.ActivityEditableData
import velrato.android.ui.activity.presentation.screen.activity.detail.model.ActivityDetailInteractor
import velrato.android.ui.activity.presentation.screen.activity.diary.day.model.ActivityDiaryDayItem
import javax.inject.Inject

/** Marks a training's activities done or not, and keeps which of them are selected. */
class ActivityDiaryDayItemInteractor @Inject constructor(private val activityRepository: ActivityRepository) {

    /**
     * The selection belongs to this interactor and outlives reloads of the list.
     */
    val selection = Selection()

    fun markAsDone(item: ActivityDiaryDayItem): Single<Unit> = setDone(item, true)

    fun markAsUndone(item: ActivityDiaryDayItem): Single<Unit> = setDone(item, false)

    private fun setDone(item: ActivityDiaryDayItem, done: Boolean): Single<Unit> = Single.fromCallable {
        // A row without an activity changes nothing, and the Single still succeeds.
        item.activity?.let { activityRepository.setDone(listOf(it.guid), done) }
        Unit
    }

    /** The selected activity rows, in the order they were picked. */
    class Selection {
        val items: MutableList<ActivityDiaryDayItem> = mutableListOf()

        fun select(item: ActivityDiaryDayItem) {
            item.isSelected = true
            // Selecting again adds no duplicate and keeps the first pick's place.
            if (item !in items) items.add(item)
        }

        fun deselect(item: ActivityDiaryDayItem) {
            item.isSelected = false
            items.remove(item)
        }

        fun clear() {
            // Copied first because deselect removes from items while the loop runs.
            items.toList().forEach { deselect(it) }
        }
    }
}

/** Saves the order of a training's activities. */
class ActivityDiaryDayOrderInteractor @Inject constructor(private val activityRepository: ActivityRepository) {

    fun saveOrder(items: List<ActivityDiaryDayItem>): Single<Unit> = Single.fromCallable {
        // The order is the row's index. Rows without an activity still take an index, so [a, none,
        // b] stores a as 0 and b as 2.
        items.forEachIndexed { index, item -> item.activity?.let { activityRepository.setOrder(it.guid, index) } }
    }
}

/** Saves what the editor changed of an activity. */
class ActivityDiaryDayActivityInteractor @Inject constructor(private val activityDetailInteractor: ActivityDetailInteractor) {

    fun updateActivity(data: ActivityEditableData): Single<Unit> = Single.fromCallable { activityDetailInteractor.updateActivity(data) }
}

/**
 * Prepares the removal of deleted activities from the plan's later days too: [removalState] names the
 * exercises and the day, once [prepare] found them on a later day.
 */
class ActivityDiaryDayFuturePlanDayRemoveInteractor @Inject constructor(private val activityRepository: ActivityRepository) {

    var removalState: RemovalState? = null

    /** The names of the [removed] activities that the plan has on days after [state]'s day; none clears the state. */
    fun prepare(removed: List<ActivityDiaryDayItem>, state: RemovalState): List<String> {
        // Matched by definition, not guid: the later days hold their own copies of the same
        // exercise.
        val definitionIds = removed.mapNotNull { it.activity?.definitionId }.toSet()
        val later = activityRepository.findByPlan(state.planInstanceLocalId)
            .filter { it.timestamp > state.day.endOfDay().millis && it.definitionId in definitionIds }
            .map { it.definitionId }.toSet()
        val found = removed.filter { it.activity?.definitionId in later }
        // The state keeps its day and ids. Activities are narrowed to those found, with the later
        // definition ids added. Nothing found clears it, so no earlier state is used.
        removalState = if (found.isEmpty()) null else state.copy(activities = found, activityDefinitionRemoteIds = later.toList())
        return found.map { it.title }
    }

    data class RemovalState(
        val activities: List<ActivityDiaryDayItem>,
        val activityDefinitionRemoteIds: List<Long>,
        val dayIndex: Int,
        val planInstanceLocalId: Long,
        val planInstanceRemoteId: Long,
        val day: velrato.android.common.data.unit.Timestamp
    )

    class UnsupportedActionRemoveFutureSupersetsException : Exception("Supersets cannot be removed from future plan days")

    class RemovalStateNotCreated : Exception("No removal state prepared")
}
