/*
 * Turns a list of activity instructions into numbered rows. The rows come from the mutable
 * instructions property, not from ListAdapter's submitted list. After assigning it, a caller has
 * to notify the adapter itself, as the instructions screen does with notifyDataSetChanged.
 */
package velrato.android.virtuagym.presentation.screen.activity.instructions.view

import android.view.ViewGroup

import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import velrato.android.activity_core.domain.model.activityinstruction.ActivityInstruction
import velrato.android.common.extensions.createDiffCallback
import velrato.android.common.extensions.inflate
import velrato.android.virtuagym.pro.base54.R
import kotlinx.android.synthetic.main.activity_instruction_item.view.*

import javax.inject.Inject

class ActivityInstructionAdapter @Inject constructor() :
    ListAdapter<ActivityInstruction,
        RecyclerView.ViewHolder>(createDiffCallback({ oldItem: ActivityInstruction, newItem: ActivityInstruction -> oldItem == newItem })) {
    var instructions: List<ActivityInstruction> = arrayListOf()

    // The count follows the instructions property, so rows exist only for what was assigned there.
    override fun getItemCount(): Int {
        return instructions.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = parent.inflate(R.layout.activity_instruction_item)
        return ActivityInstructionItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val instruction = instructions[position]
        // Numbering is one-based: position 0 shows "1" and position 4 shows "5".
        val itemNumber = (position + 1).toString()
        holder.itemView.item_number.setCharacter(itemNumber)
        holder.itemView.item_instruction.text = instruction.text
    }
}
