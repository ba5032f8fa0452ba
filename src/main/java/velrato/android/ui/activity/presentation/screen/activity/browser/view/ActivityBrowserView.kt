/*
 * Declares what the browser presenter can ask of its screen. That covers the screen's
 * configuration, the list and its loading and empty states, the filter labels and sheets, the
 * action buttons for picked exercises, and leaving the screen with a result.
 */
package velrato.android.ui.activity.presentation.screen.activity.browser.view

import velrato.android.activity_core.domain.model.activityeditabledata.ActivityFlowConfig
import velrato.android.common.domain.model.difficulty.Difficulty
import velrato.android.common.presentation.screen.equipmentfilter.presenter.EquipmentFilterSetup
import velrato.android.common.presentation.widget.filterbottomsheet.BottomSheetFilterOptionItem
import velrato.android.ui.activity.presentation.screen.activity.browser.model.ActivityBrowserItem

/** The activity browser screen as its presenter drives it. */
interface ActivityBrowserView {
    fun isCardioOnly(): Boolean
    fun isPreviewEnabled(): Boolean
    fun isMultiSelectEnabled(): Boolean
    /**
     * The presenter reads this on each action-button press and again when it builds the selection
     * result.
     */
    fun getFlowConfig(): ActivityFlowConfig
    fun getPrefilledSearchQuery(): String?
    fun setItems(items: List<ActivityBrowserItem>)
    /**
     * The presenter calls this only with a non-empty page.
     */
    fun appendItems(items: List<ActivityBrowserItem>)
    fun setSearchText(text: String)
    fun setMuscleFilter(muscleGroupName: String?, filtered: Boolean)
    fun setEquipmentFilter(equipmentName: String, filtered: Boolean)
    fun setLevelFilter(levels: List<Difficulty>)
    fun scrollListToTop()
    fun showLoader()
    fun hideLoader()
    fun showNoContent()
    fun hideNoContent()
    fun showList()
    fun hideList()
    fun hideListAnimated()
    fun notifyListChanged()
    /**
     * count is the number of picked exercises, and it is at least 1 whenever the presenter calls
     * this.
     */
    fun updateActionButtonText(count: Int)
    fun showActionButtons()
    fun hideActionButtons()
    /**
     * currentMuscleGroupId is null when no muscle group filter is set.
     */
    fun showMuscleFilterSheet(currentMuscleGroupId: String?)
    fun showEquipmentFilterSheet(equipmentFilterSetup: EquipmentFilterSetup)
    fun showLevelFilterSheet(levelFilterOptions: List<BottomSheetFilterOptionItem>)
    fun openActivityEditor(activityId: Long)
    fun finishWithResult(result: ActivityBrowserResult)
    fun navigateIfPremium()
    fun showDatePicker()
}
