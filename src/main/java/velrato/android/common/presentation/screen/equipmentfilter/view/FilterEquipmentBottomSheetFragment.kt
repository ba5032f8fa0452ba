/*
 * Bridges an EquipmentFilterSetup to the generic filter sheet. setup turns each equipment item
 * into an option with its key, name and selection, then binds the options for multiple choice.
 * onApply writes the chosen states back into the same setup objects by position, dismisses the
 * sheet and hands the setup to the listener.
 */
package velrato.android.common.presentation.screen.equipmentfilter.view

import android.os.Bundle
import android.view.View
import android.widget.TextView
import velrato.android.common.presentation.screen.equipmentfilter.presenter.EquipmentFilterSetup
import velrato.android.common.presentation.widget.filterbottomsheet.BottomSheetFilterOptionAdapter
import velrato.android.common.presentation.widget.filterbottomsheet.BottomSheetFilterOptionFragment
import velrato.android.common.presentation.widget.filterbottomsheet.BottomSheetFilterOptionItem
import velrato.android.virtuagym.pro.base54.R

/** The equipment filter sheet: a multiple choice of the setup's equipment; applying closes it. */
class FilterEquipmentBottomSheetFragment : BottomSheetFilterOptionFragment() {

    private var equipmentSetup: EquipmentFilterSetup? = null
    private var equipmentListener: Listener? = null

    fun setup(setup: EquipmentFilterSetup, listener: Listener) {
        equipmentSetup = setup
        equipmentListener = listener
        val options = setup.items.map { BottomSheetFilterOptionItem(it.key, it.name, it.isSelected) }
        bindOptions("", BottomSheetFilterOptionAdapter.SelectionType.MULTIPLE, options)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The title is set after the base class has built the view.
        view.findViewById<TextView>(R.id.sheet_title).setText(R.string.equipment)
    }

    override fun onApply(items: List<BottomSheetFilterOptionItem>) {
        // Without a prior setup call, applying does nothing, not even dismissing the sheet.
        val setup = equipmentSetup ?: return
        // The options were built in the order of setup.items, so index i on both sides is the same
        // equipment. A shorter items list would throw here.
        setup.items.forEachIndexed { index, item -> item.isSelected = items[index].selected }
        dismiss()
        equipmentListener?.onEquipmentSelected(setup)
    }

    interface Listener {
        fun onEquipmentSelected(equipmentSetup: EquipmentFilterSetup)
    }
}
