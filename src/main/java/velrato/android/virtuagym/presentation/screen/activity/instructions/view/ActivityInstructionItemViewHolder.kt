package velrato.android.virtuagym.presentation.screen.activity.instructions.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** One numbered instruction row. */
class ActivityInstructionItemViewHolder(view: View) : RecyclerView.ViewHolder(view)
