package velrato.android.virtuagym.presentation.screen.training.summary.view

import android.annotation.SuppressLint
import android.content.Context
import androidx.appcompat.widget.AppCompatCheckBox
import velrato.android.ui.activity.presentation.screen.training.summary.model.TrainingSummaryItem

/** One figure of the summary to tick for the share picture; [onClick] runs after each change. */
@SuppressLint("ViewConstructor")
class TrainingSummaryListItemView(
    context: Context,
    item: TrainingSummaryItem,
    onClick: () -> Unit
) : AppCompatCheckBox(context) {

    init {
        // Empty parts are left out, so no stray space appears.
        text = listOf(item.title, item.subtitle).filter { it.isNotEmpty() }.joinToString(" ")
        // Set before the listener is attached, so the initial state does not call onClick.
        isChecked = item.isSelected
        setOnCheckedChangeListener { _, checked ->
            item.isSelected = checked
            onClick()
        }
    }
}
