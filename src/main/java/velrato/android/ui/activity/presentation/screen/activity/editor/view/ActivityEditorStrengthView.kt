/*
 * A vertical LinearLayout that pairs the editable data of one activity with a listener for its set
 * rows. Each listener call names a set by its index in the data's sets, covering selection, focus,
 * the rest, removal, the value and the weight.
 */
package velrato.android.ui.activity.presentation.screen.activity.editor.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import velrato.android.activity_core.domain.model.activityeditabledata.ActivityEditableData
import velrato.android.common.data.unit.Weight

/** The column of [StrengthSetRowView]s, one per set of [data]; the rows report to [listener]. */
class ActivityEditorStrengthView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * This must be assigned before anything reads it, or it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var data: ActivityEditableData

    /**
     * The listener is nullable, so set rows may report with nobody listening.
     */
    var listener: Listener? = null

    init {
        // The set rows are stacked top to bottom.
        orientation = VERTICAL
    }

    interface Listener {
        fun onSetSelected(index: Int)
        fun onSetFocused(index: Int)
        fun onSetEditingDone(index: Int)
        fun onRestClicked(index: Int)
        fun onSetRemoved(index: Int)
        fun onSetValueChanged(index: Int, value: Int)
        fun onSetWeightChanged(index: Int, newWeight: Weight)
    }
}
