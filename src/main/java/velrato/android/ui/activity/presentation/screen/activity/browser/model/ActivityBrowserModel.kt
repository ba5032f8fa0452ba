package velrato.android.ui.activity.presentation.screen.activity.browser.model

import velrato.android.common.domain.model.difficulty.Difficulty

/**
 * What the library is narrowed to: the search text, the muscle group (null: all), the equipment
 * ([ALL_EQUIPMENT]: any), the levels (none: all) and cardio exercises only.
 */
class ActivityBrowserModel {
    var searchQuery: String? = null
    var muscleGroupId: String? = null
    /**
     * The default is the ALL_EQUIPMENT marker, not null. loadPage turns the marker into null for
     * the query.
     */
    var equipmentId: String? = ALL_EQUIPMENT
    var levels: List<Difficulty> = emptyList()
    var showOnlyCardio = false

    companion object {
        /**
         * This marker must not equal any real equipment id, or that equipment could never be
         * filtered on.
         */
        const val ALL_EQUIPMENT = "all_equipment"
    }
}
