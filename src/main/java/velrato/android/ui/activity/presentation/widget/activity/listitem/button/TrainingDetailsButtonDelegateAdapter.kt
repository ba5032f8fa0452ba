/*
 * Builds the single row that holds the training details button and sends every tap on it to the
 * listener given at construction. TrainingDetailsButtonItem is a stateless object used as that
 * row's list item, so all such rows share it.
 */
package velrato.android.ui.activity.presentation.widget.activity.listitem.button

import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import velrato.android.common.extensions.inflate
import velrato.android.common.extensions.onClick
import velrato.android.common.presentation.adapter.ListItem
import velrato.android.virtuagym.pro.base54.R

/** The button under a training's activities that opens the whole day. */
object TrainingDetailsButtonItem : ListItem

/**
 * There is no bind step because the row shows no data. The listener is wired once when the holder
 * is created and stays for every reuse of that holder.
 */
class TrainingDetailsButtonDelegateAdapter(private val listener: OnTrainingDetailsButtonClickedListener) {

    /**
     * Uses an anonymous subclass because RecyclerView.ViewHolder is abstract. apply finds the
     * button in the new row before the holder is returned.
     */
    fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(parent.inflate(R.layout.item_training_details_button)) {}.apply {
            itemView.findViewById<Button>(R.id.training_details_button).onClick { listener.onTrainingDetailsButtonClicked() }
        }

    interface OnTrainingDetailsButtonClickedListener {
        fun onTrainingDetailsButtonClicked()
    }
}
