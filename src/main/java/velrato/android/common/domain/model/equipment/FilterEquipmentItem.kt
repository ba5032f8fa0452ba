package velrato.android.common.domain.model.equipment

import java.io.Serializable

/** A piece of equipment that a list can be filtered by. */
class FilterEquipmentItem(val key: String, val name: String, var isSelected: Boolean = false) : Serializable
