/*
 * Builds the row view holders for a training's activities. bind fills the title, the done mark and
 * one text per set, and it also sets every click, long-click and touch handler again, since a
 * recycled holder still holds those of its previous row. Taps go to the item, check-box and
 * advance-state listeners, and touching the drag handle starts a drag. setActionMode shows the
 * check box or the handle, which is how the adapter switches the rows between modes.
 */
package velrato.android.ui.activity.presentation.screen.activity.diary.day.view.list

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import velrato.android.common.extensions.gone
import velrato.android.common.extensions.inflate
import velrato.android.common.extensions.onClick
import velrato.android.common.extensions.visible
import velrato.android.ui.activity.presentation.screen.activity.diary.day.model.ActivityDiaryDayItem
import velrato.android.ui.activity.presentation.widget.activity.listitem.ActivityActionModeViewHolder
import velrato.android.ui.activity.presentation.widget.activity.listitem.ActivityListItemViewHolderBuilder
import velrato.android.virtuagym.pro.base54.R

/**
 * Makes the activity rows of a training: a tap opens (or in select mode selects) the activity, the thumbnail
 * marks it done, the sets, rest and cardio values open the editor, the handle drags it in reorder mode.
 */
class TrainingDetailsActivityItemViewHolderBuilder(
    private val itemClickedListener: ActivityListItemViewHolderBuilder.OnItemClickedListener,
    private val checkBoxChangedListener: ActivityListItemViewHolderBuilder.OnCheckBoxChangedListener,
    private val advanceStateListener: OnAdvanceStateClickedListener,
    private val dragListener: ActivityActionModeViewHolder.OnDragListener
) {
    /**
     * Both optional listeners are read when a click happens, not when the row is bound, so setting
     * one later still affects rows already on screen.
     */
    var longClickedListener: OnLongClickedListener? = null
    private var thumbnailClickedListener: OnThumbnailClickedListener? = null

    fun setThumbnailClickedListener(listener: OnThumbnailClickedListener) {
        thumbnailClickedListener = listener
    }

    fun build(parent: ViewGroup): ViewHolder = ViewHolder(parent.inflate(R.layout.item_training_details_activity))

    inner class ViewHolder(view: View) : ActivityActionModeViewHolder(view) {
        // Set on every bind; the swipe callback reads it to find which activity was swiped.
        lateinit var item: ActivityDiaryDayItem
        private val thumbnail: ImageView = view.findViewById(R.id.item_thumbnail)
        private val doneMark: View = view.findViewById(R.id.item_done_mark)
        private val checkBox: CheckBox = view.findViewById(R.id.item_check_box)
        private val dragHandle: View = view.findViewById(R.id.item_drag_handle)
        private val sets: LinearLayout = view.findViewById(R.id.item_sets)

        @SuppressLint("ClickableViewAccessibility")
        fun bind(item: ActivityDiaryDayItem, mode: ActivityDiaryDayItem.ActionMode) {
            this.item = item
            itemView.findViewById<TextView>(R.id.item_title).text = item.title
            itemView.findViewById<TextView>(R.id.item_subtitle).text = item.subtitle
            thumbnail.setImageResource(item.placeholderResource)
            // The done mark follows the activity's isDone flag, so a row with no activity never
            // shows it.
            if (item.isDone) doneMark.visible() else doneMark.gone()
            itemView.onClick { itemClickedListener.onItemClicked(item) }
            // Returning true consumes the long press, so the plain click does not also fire.
            itemView.setOnLongClickListener { longClickedListener?.onLongClicked(item); true }
            thumbnail.onClick { thumbnailClickedListener?.onThumbnailClicked(item) }
            checkBox.isChecked = item.isSelected
            // The value is read after the click has already toggled the box, so the listener gets
            // the new state.
            checkBox.onClick { checkBoxChangedListener.onCheckBoxChanged(item, checkBox.isChecked) }
            dragHandle.setOnTouchListener { _, event ->
                if (event.actionMasked == MotionEvent.ACTION_DOWN) dragListener.startDrag(this)
                false
            }
            bindValues(item)
            setActionMode(mode)
        }

        private fun bindValues(item: ActivityDiaryDayItem) {
            val data = item.editableData
            val strength = data.isStrength()
            // Old set rows are removed first because a recycled holder still shows the sets of the
            // item it showed before.
            sets.removeAllViews()
            data.sets.forEachIndexed { position, set ->
                val unit = if (data.isSecondsSetType()) "s" else "×"
                // The weight suffix is added only when the data asks for weight, and then it uses
                // the set's own value and the first letter of its unit.
                val weight = if (data.showWeight) " · ${set.weight.formatValue()} ${set.weight.unit.initial}" else ""
                sets.addView(TextView(itemView.context).apply {
                    text = "${set.amount} $unit$weight"
                    // These padding values are raw pixels, not dp.
                    setPadding(0, 8, 24, 8)
                    // Tapping a set opens that set, and a long press opens the rest at the same
                    // position.
                    onClick { advanceStateListener.editSet(item, position) }
                    setOnLongClickListener { advanceStateListener.editRestAt(item, position); true }
                })
            }
            // Add set appears only for strength activities; a null text keeps the label from the
            // layout.
            value(R.id.item_add_set, strength, null) { advanceStateListener.addSetToActivity(item) }
            // Rest appears only for strength activities that have a default rest.
            value(R.id.item_rest, strength && data.defaultRest != null, "${data.defaultRest} s") { advanceStateListener.editRest(item) }
            // Duration, distance and speed appear only for activities that are not strength.
            value(R.id.item_duration, !strength, "${data.duration.minutes} min") { advanceStateListener.editDuration(item) }
            value(R.id.item_distance, !strength, "${data.distance.value} ${itemView.context.getString(data.distance.unit.nameResId)}") {
                advanceStateListener.editDistance(item)
            }
            value(R.id.item_speed, !strength, "${data.speed.value} ${itemView.context.getString(data.speed.unit.nameResId)}") {
                advanceStateListener.editSpeed(item)
            }
        }

        private fun value(id: Int, shown: Boolean, text: String?, onClick: () -> Unit) {
            val view = itemView.findViewById<TextView>(id)
            // A hidden value returns before its text and click are set, so it keeps whatever
            // handler it had before.
            if (!shown) return view.gone()
            text?.let { view.text = it }
            view.visible()
            view.onClick(onClick)
        }

        override fun setActionMode(mode: ActivityDiaryDayItem.ActionMode) {
            // DEFAULT hides both controls, SELECT shows only the check box, and REORDER shows only
            // the drag handle.
            if (mode == ActivityDiaryDayItem.ActionMode.SELECT) checkBox.visible() else checkBox.gone()
            if (mode == ActivityDiaryDayItem.ActionMode.REORDER) dragHandle.visible() else dragHandle.gone()
        }
    }

    interface OnLongClickedListener {
        fun onLongClicked(item: ActivityDiaryDayItem)
    }

    interface OnThumbnailClickedListener {
        fun onThumbnailClicked(item: ActivityDiaryDayItem)
    }

    /** The row's values: play from here, and each value that opens the editor. */
    interface OnAdvanceStateClickedListener {
        fun onAdvanceStateClicked()
        fun editSet(item: ActivityDiaryDayItem, position: Int)
        fun editRestAt(item: ActivityDiaryDayItem, position: Int)
        fun editRest(item: ActivityDiaryDayItem)
        fun editDuration(item: ActivityDiaryDayItem)
        fun editDistance(item: ActivityDiaryDayItem)
        fun editSpeed(item: ActivityDiaryDayItem)
        fun addSetToActivity(item: ActivityDiaryDayItem)
    }
}
