/*
 * Shows each piece of equipment as its name in a single TextView row. ListAdapter compares lists
 * with the data-class equality of the items, so two items with the same name count as the same row
 * and as unchanged content.
 */
package velrato.android.ui.activity.presentation.screen.activity.detail.view

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import velrato.android.common.extensions.createDiffCallback
import velrato.android.common.extensions.inflate
import velrato.android.virtuagym.pro.base54.R
import javax.inject.Inject

/** The grid of equipment on the activity detail. */
class ActivityDetailEquipmentAdapter @Inject constructor() :
    ListAdapter<ActivityDetailEquipmentItem, ActivityDetailEquipmentAdapter.ViewHolder>(
        createDiffCallback { oldItem: ActivityDetailEquipmentItem, newItem: ActivityDetailEquipmentItem -> oldItem == newItem }) {

    class ViewHolder(val name: TextView) : RecyclerView.ViewHolder(name)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(parent.inflate(R.layout.item_activity_detail_equipment) as TextView)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.name.text = getItem(position).name
    }
}
