/*
 * Lists every muscle group from the repository as a single-choice option, marks the one whose id
 * equals selectedMuscleGroupId, and reports the applied choice to listener. The options are built
 * only in onCreate, so selectedMuscleGroupId must be set before the fragment is created.
 */
package velrato.android.ui.activity.presentation.screen.activity.browser.filter.muscle.view

import android.os.Bundle
import velrato.android.activity_core.domain.db.activitydefinition.ActivityDefinitionRepository
import velrato.android.common.presentation.widget.filterbottomsheet.BottomSheetFilterOptionAdapter
import velrato.android.common.presentation.widget.filterbottomsheet.BottomSheetFilterOptionFragment
import velrato.android.common.presentation.widget.filterbottomsheet.BottomSheetFilterOptionItem
import velrato.android.virtuagym.data.injection.Injector
import velrato.android.virtuagym.pro.base54.R
import javax.inject.Inject

/** The muscle group filter sheet: one of the library's muscle groups, or none; applying closes it. */
class FilterMuscleGroupBottomSheetFragment : BottomSheetFilterOptionFragment() {

    /**
     * Filled by the injection in onCreate, so reading it any earlier throws.
     */
    @Inject lateinit var repository: ActivityDefinitionRepository

    var selectedMuscleGroupId: String? = null
    var listener: Listener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Injector.obtain(this).inject(this)
        // Each muscle group string serves as both id and title, so the id reported back is the
        // same text as the name.
        val options = repository.getMuscleGroups().map { BottomSheetFilterOptionItem(it, it, it == selectedMuscleGroupId) }
        bindOptions(getString(R.string.muscle_groups_title), BottomSheetFilterOptionAdapter.SelectionType.SINGLE, options)
    }

    override fun onApply(items: List<BottomSheetFilterOptionItem>) {
        // The sheet dismisses before the listener is notified. With nothing selected, both
        // arguments are null.
        dismiss()
        val muscleGroup = items.firstOrNull { it.selected }
        listener?.onMuscleGroupSelected(muscleGroup?.id, muscleGroup?.title)
    }

    interface Listener {
        fun onMuscleGroupSelected(muscleGroupID: String?, muscleGroupName: String?)
    }
}
