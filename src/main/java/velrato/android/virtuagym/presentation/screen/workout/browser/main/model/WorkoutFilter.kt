/*
 * Mutable search state of the workout browser: a text query plus optional goal, duration,
 * equipment, level, creator and collection narrowing. The presenter edits it in place and passes
 * this same object to each page search.
 */
package velrato.android.virtuagym.presentation.screen.workout.browser.main.model

import velrato.android.common.domain.model.difficulty.Difficulty
import velrato.android.common.domain.model.equipment.FilterEquipmentItem
import velrato.android.common.domain.model.goal.Goal
import velrato.android.common.presentation.widget.filterbottomsheet.DurationRange

/** What the workout search is narrowed to; [collectionId] lists one collection in full ("show all"). */
class WorkoutFilter {
    var query = ""
    var goals: List<Goal> = emptyList()
    var duration: DurationRange? = null
    var equipmentItems: List<FilterEquipmentItem> = emptyList()
    var levels: List<Difficulty> = emptyList()
    var creatorId: Long? = null
    var collectionId: Long? = null

    /**
     * A query of only spaces counts as empty. So typing blanks keeps the collections view rather
     * than starting a search.
     */
    fun isEmpty() = query.isBlank() && goals.isEmpty() && duration == null && equipmentItems.isEmpty() &&
        levels.isEmpty() && creatorId == null && collectionId == null
}
