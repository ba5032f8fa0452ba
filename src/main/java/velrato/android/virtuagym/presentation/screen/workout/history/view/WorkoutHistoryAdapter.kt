/*
 * Binds the list of workout history items to rows of a single view type, each inflated from one
 * layout. The activity replaces items as a whole and then notifies the adapter.
 * onItemDeleteClickListener must be assigned before any row binds, because the bind call
 * dereferences it with !!.
 */
package velrato.android.virtuagym.presentation.screen.workout.history.view

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import velrato.android.common.extensions.inflate
import velrato.android.virtuagym.presentation.screen.workout.history.model.WorkoutHistoryItem
import velrato.android.virtuagym.pro.base54.R

import java.util.ArrayList

import javax.inject.Inject

class WorkoutHistoryAdapter @Inject constructor() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var onItemDeleteClickListener: WorkoutHistoryItemViewHolder.OnItemDeleteClickListener? = null
    var items: List<WorkoutHistoryItem> = ArrayList()

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = parent.inflate(R.layout.view_holder_workout_history_item)
        return WorkoutHistoryItemViewHolder(view)
    }

    /**
     * The cast holds because onCreateViewHolder only ever creates WorkoutHistoryItemViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as WorkoutHistoryItemViewHolder).bind(
            items[position],
            onItemDeleteClickListener!!
        )
    }
}
