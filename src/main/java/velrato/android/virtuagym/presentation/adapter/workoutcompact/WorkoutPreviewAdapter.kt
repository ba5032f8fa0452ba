/*
 * Shows WorkoutPreviewListItem rows inflated from the given layout, and list diffing compares
 * items by equality. Each bind writes the name and subtitle into the holder's views and sets a
 * click that publishes the bound item on WorkoutBus.sOnWorkoutListItemClicked.
 */
package velrato.android.virtuagym.presentation.adapter.workoutcompact

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import velrato.android.common.extensions.createDiffCallback
import velrato.android.common.extensions.inflate
import velrato.android.common.extensions.onClick
import velrato.android.common.presentation.adapter.ListItem
import velrato.android.virtuagym.presentation.adapter.workoutcompact.model.WorkoutPreviewListItem
import velrato.android.virtuagym.presentation.screen.workout.browser.main.model.WorkoutBus
import velrato.android.virtuagym.pro.base54.R

/** Workouts as rows made from [layout] (a name and a subtitle); a tap goes out on the WorkoutBus. */
open class WorkoutPreviewAdapter(@LayoutRes private val layout: Int = R.layout.item_workout_compact) :
    ListAdapter<ListItem, WorkoutPreviewAdapter.ViewHolder>(createDiffCallback { a, b -> a == b }) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(parent.inflate(layout))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Every submitted item must be a WorkoutPreviewListItem; any other ListItem throws
        // ClassCastException here.
        val item = getItem(position) as WorkoutPreviewListItem
        holder.name.text = item.name
        holder.subtitle.text = item.subtitle
        // The listener is set again on every bind, so a recycled row publishes the item bound to
        // it now.
        holder.itemView.onClick { WorkoutBus.sOnWorkoutListItemClicked.onNext(item) }
    }

    // The layout must contain workout_name and workout_subtitle views; they are looked up once per
    // holder.
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.workout_name)
        val subtitle: TextView = view.findViewById(R.id.workout_subtitle)
    }
}
