package velrato.android.common.presentation.screen.equipmentfilter.presenter

import velrato.android.common.domain.model.equipment.FilterEquipmentItem
import java.io.Serializable

/** The equipment the equipment filter offers, each with its selection. */
class EquipmentFilterSetup(val items: List<FilterEquipmentItem>) : Serializable {

    /**
     * Keeps the offered order. The list is empty when nothing is selected.
     */
    fun getSelectedItems(): List<FilterEquipmentItem> = items.filter { it.isSelected }
}
