/*
 * Shows each option as a check box bound to the item's selected flag. A tap changes that flag on
 * the shared item objects, so whoever holds the same list sees the new selection without a
 * callback.
 */
package velrato.android.common.presentation.widget.filterbottomsheet

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import velrato.android.common.extensions.inflate
import velrato.android.virtuagym.pro.base54.R

/** The options of a filter sheet as check boxes; [selectionType] SINGLE keeps at most one selected. */
class BottomSheetFilterOptionAdapter(
    private val items: List<BottomSheetFilterOptionItem>,
    private val selectionType: SelectionType
) : RecyclerView.Adapter<BottomSheetFilterOptionAdapter.ViewHolder>() {

    enum class SelectionType { SINGLE, MULTIPLE }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val check: CheckBox = view.findViewById(R.id.option_check)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(parent.inflate(R.layout.item_filter_option))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.check.text = item.title
        holder.check.isChecked = item.selected
        holder.check.setOnClickListener {
            // In SINGLE mode, tapping the option already selected just clears it, so the list can
            // end with none selected; tapping B while A is selected clears A, then sets B.
            val selected = !item.selected
            if (selectionType == SelectionType.SINGLE && selected) {
                items.forEach { it.selected = false }
            }
            item.selected = selected
            // Rebinds every row, so checks cleared on other items show too.
            notifyDataSetChanged()
        }
    }
}
