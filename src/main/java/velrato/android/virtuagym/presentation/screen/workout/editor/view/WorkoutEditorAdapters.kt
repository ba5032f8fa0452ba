/*
 * Three RecyclerView adapters for the workout editor: the row of day tabs, one day's activities,
 * and the image choices. Each takes its data whole. The day adapter's setItems redraws every row,
 * and the activity adapter's setItems only swaps the list reference. The image adapter goes
 * through ListAdapter.submitList, which compares old items with new. Taps leave as
 * WorkoutEditorBus events or as calls to the given callbacks, and a long press on an activity row
 * starts a drag.
 */
package velrato.android.virtuagym.presentation.screen.workout.editor.view

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import velrato.android.common.extensions.createDiffCallback
import velrato.android.common.extensions.inflate
import velrato.android.common.extensions.onClick
import velrato.android.common.presentation.adapter.ListItem
import velrato.android.common.presentation.widget.recyclerview.moveable.OnStartDragAndDropListener
import velrato.android.ui.activity.presentation.widget.activity.listitem.ActivityListItem
import velrato.android.ui.activity.presentation.widget.activity.listitem.ActivityListItemViewHolderBuilder
import velrato.android.ui.activity.presentation.widget.activity.listitem.linked.CanSelectLinkedActivitiesItemViewHolder
import velrato.android.ui.activity.presentation.widget.activity.listitem.linked.LinkedActivitiesItemViewHolder
import velrato.android.ui.activity.presentation.widget.activity.listitem.linked.LinkedActivitiesListItem
import velrato.android.virtuagym.presentation.screen.workout.editor.WorkoutEditorBus
import velrato.android.virtuagym.presentation.screen.workout.editor.model.WorkoutEditorDayItem
import velrato.android.virtuagym.presentation.screen.workout.editor.model.WorkoutEditorImageItem
import velrato.android.virtuagym.pro.base54.R

/** The editor's day tabs ("Day n", the shown one marked) and the "+" tab; taps go out on the WorkoutEditorBus. */
class WorkoutEditorDayItemAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var items: List<ListItem> = emptyList()

    fun setItems(items: List<ListItem>) {
        this.items = items
        // Redraws all tabs, so a moved selection recolors both the old and the new selected tab.
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(parent.inflate(R.layout.item_workout_editor_day)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds only if the root view of item_workout_editor_day is a TextView; otherwise
        // binding throws.
        val text = holder.itemView as TextView
        // Any item that is not a WorkoutEditorDayItem is drawn as the add tab, whatever its type.
        when (val item = items[position]) {
            is WorkoutEditorDayItem -> {
                text.text = item.title
                text.setTextColor(ContextCompat.getColor(text.context, if (item.selected) R.color.fg_text_primary else R.color.fg_text_secondary))
                // Set anew on each bind because holders are recycled; the lambda captures the item
                // at this position.
                text.onClick { WorkoutEditorBus.dayItemClickedObservable.onNext(item) }
            }
            else -> {
                text.text = "+"
                text.onClick { WorkoutEditorBus.addDayItemClickedObservable.onNext(Unit) }
            }
        }
    }
}

/**
 * A workout day's activities: single ones made by [builder] (a long press starts dragging them), linked ones
 * as one row that [linkedListener] hears.
 */
class WorkoutEditorActivityAdapter(
    private val builder: ActivityListItemViewHolderBuilder<ActivityListItem>,
    private val dragListener: OnStartDragAndDropListener,
    private val linkedListener: CanSelectLinkedActivitiesItemViewHolder.OnCheckBoxChangedListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var items: List<ListItem> = emptyList()

    /** Keeps [items] itself, so that reordering it shows here. */
    fun setItems(items: List<ListItem>) {
        this.items = items
    }

    override fun getItemCount() = items.size

    /**
     * 1 marks linked rows and 0 marks everything else; onCreateViewHolder branches on these same
     * values.
     */
    override fun getItemViewType(position: Int) = if (items[position] is LinkedActivitiesListItem) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == 1) CanSelectLinkedActivitiesItemViewHolder(parent, linkedListener) else builder.build(parent)

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // Picks the bind by the holder's class. Any holder that is not one for linked activities
        // is taken as built by builder, which the unchecked cast below assumes.
        if (holder is LinkedActivitiesItemViewHolder) {
            holder.bind(item as LinkedActivitiesListItem)
        } else {
            (holder as ActivityListItemViewHolderBuilder<ActivityListItem>.ViewHolder).bind(item as ActivityListItem)
        }
        // Set on every row, linked ones too; returning true consumes the long press.
        holder.itemView.setOnLongClickListener {
            dragListener.startDrag(holder)
            true
        }
    }
}

/** The workout's image and the tile that picks one; a tap tells [onClick]. */
class WorkoutEditorImagesAdapter(private val onClick: (WorkoutEditorImageItem) -> Unit) :
    ListAdapter<WorkoutEditorImageItem, RecyclerView.ViewHolder>(createDiffCallback { a, b -> a == b }) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(parent.inflate(R.layout.item_workout_editor_image)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        val image = holder.itemView as ImageView
        // A null url is the pick tile, shown with the add icon; any other url is parsed and loaded
        // with setImageURI.
        if (item.url == null) image.setImageResource(R.drawable.ic_fab_add) else image.setImageURI(Uri.parse(item.url))
        // The callback gets the item bound here, so the caller tells the pick tile from an image
        // by its url.
        image.onClick { onClick(item) }
    }
}
