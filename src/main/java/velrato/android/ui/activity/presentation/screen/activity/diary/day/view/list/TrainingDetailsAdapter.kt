/*
 * Lists a training's rows, which are activities and anything else rendered as the day button.
 * Activity holders come from the builder, and the other holders come from the button delegate.
 * Only activity rows are bound here, and each gets the current action mode. Changing the mode, or
 * clearing it, stores the mode and asks the RecyclerView to rebind.
 */
package velrato.android.ui.activity.presentation.screen.activity.diary.day.view.list

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import velrato.android.common.presentation.adapter.ListItem
import velrato.android.ui.activity.presentation.screen.activity.diary.day.model.ActivityDiaryDayItem
import velrato.android.ui.activity.presentation.widget.activity.listitem.ActivityActionModeViewHolder
import velrato.android.ui.activity.presentation.widget.activity.listitem.button.TrainingDetailsButtonDelegateAdapter
import velrato.android.ui.activity.presentation.widget.activity.listitem.linked.CanSelectLinkedActivitiesItemViewHolder
import velrato.android.ui.activity.presentation.widget.activity.listitem.linked.LinkedActivitiesItemViewHolder
import velrato.android.ui.activity.presentation.widget.activity.listitem.linked.LinkedActivitiesListItem

/** The listeners of a superset row. */
class ActivityDiaryDayLinkedActivitiesListeners<T>(
    val itemClicked: T,
    val checkBoxChanged: T,
    val thumbnailClicked: T,
    val longClicked: T,
    val dragListener: T
) where T : LinkedActivitiesItemViewHolder.OnItemClickedListener, T : CanSelectLinkedActivitiesItemViewHolder.OnCheckBoxChangedListener,
        T : ActivityDiaryDayLinkedActivitiesListeners.OnThumbnailClickedListener, T : ActivityDiaryDayLinkedActivitiesListeners.OnLongClickedListener,
        T : ActivityActionModeViewHolder.OnDragListener {

    interface OnThumbnailClickedListener {
        fun onLinkedActivityCheckChanged(item: LinkedActivitiesListItem, isChecked: Boolean)
    }

    interface OnLongClickedListener {
        fun onLinkedActivityLongClicked(item: LinkedActivitiesListItem)
    }
}

/** A training's rows: its activities and the button that opens the whole day. */
class TrainingDetailsAdapter(
    private val builder: TrainingDetailsActivityItemViewHolderBuilder,
    @Suppress("unused") private val linkedListeners: ActivityDiaryDayLinkedActivitiesListeners<*>,
    buttonListener: TrainingDetailsButtonDelegateAdapter.OnTrainingDetailsButtonClickedListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Callers may replace or change this list directly, but the adapter is not notified on its
     * own.
     */
    var items: MutableList<ListItem> = mutableListOf()
    /**
     * Kept here and passed to each bind, so rows created later also get the current mode.
     */
    private var actionMode = ActivityDiaryDayItem.ActionMode.DEFAULT
    private val buttonAdapter = TrainingDetailsButtonDelegateAdapter(buttonListener)

    override fun getItemCount(): Int = items.size

    /**
     * Any item that is not an ActivityDiaryDayItem counts as the button.
     */
    override fun getItemViewType(position: Int): Int = if (items[position] is ActivityDiaryDayItem) TYPE_ACTIVITY else TYPE_BUTTON

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == TYPE_ACTIVITY) builder.build(parent) else buttonAdapter.onCreateViewHolder(parent)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Button holders get no bind call; their content comes only from the delegate when they
        // are created.
        if (holder is TrainingDetailsActivityItemViewHolderBuilder.ViewHolder) holder.bind(items[position] as ActivityDiaryDayItem, actionMode)
    }

    /** Switches every row to [mode]; the rows on screen ([firstVisiblePosition]..[lastVisiblePosition]) at once. */
    fun setActionMode(mode: ActivityDiaryDayItem.ActionMode, firstVisiblePosition: Int, lastVisiblePosition: Int) {
        actionMode = mode
        // For example, positions 2 to 5 mark 4 rows as changed; a negative first position skips
        // this range.
        if (firstVisiblePosition >= 0 && lastVisiblePosition >= firstVisiblePosition) {
            notifyItemRangeChanged(firstVisiblePosition, lastVisiblePosition - firstVisiblePosition + 1)
        }
        // The full refresh runs in every case, so each row, visible or not, is rebound with the
        // new mode.
        notifyDataSetChanged()
    }

    fun clearActionMode() {
        // Every selection is cleared before the mode change, so the rebind shows unchecked boxes;
        // the -1 positions leave only the full refresh.
        items.forEach { (it as? ActivityDiaryDayItem)?.isSelected = false }
        setActionMode(ActivityDiaryDayItem.ActionMode.DEFAULT, -1, -1)
    }

    private companion object {
        const val TYPE_ACTIVITY = 0
        const val TYPE_BUTTON = 1
    }
}
