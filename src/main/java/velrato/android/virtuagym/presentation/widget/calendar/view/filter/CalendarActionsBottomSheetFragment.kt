/*
 * Builds a plain vertical list of text rows, one per option handed to initialize, in the order
 * given. A tapped option is sent to the listener together with its row. Nothing is inflated from a
 * layout; spacing comes from the content spacing dimension.
 */
package velrato.android.virtuagym.presentation.widget.calendar.view.filter

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import velrato.android.common.presentation.adapter.ListItem
import velrato.android.virtuagym.pro.base54.R

/** A sheet listing the actions for one diary row; a tap reports the action with the row. */
class CalendarActionsBottomSheetFragment : BottomSheetDialogFragment() {

    private var item: ListItem? = null
    private var options: List<CalendarActionsOptionItem> = emptyList()
    private var listener: Listener? = null

    /**
     * Must run before the view is created. Otherwise the sheet shows no options and taps report
     * nothing.
     */
    fun initialize(item: ListItem, options: List<CalendarActionsOptionItem>, listener: Listener) {
        this.item = item
        this.options = options
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val padding = resources.getDimensionPixelSize(R.dimen.content_spacing)
        val list = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        options.forEach { option ->
            list.addView(TextView(requireContext()).apply {
                setText(option.titleResId)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                setPadding(padding * 2, padding, padding * 2, padding)
                // A tap reports only once initialize has supplied a row. The sheet doesn't dismiss
                // itself here.
                setOnClickListener { item?.let { listener?.onItemSelected(option, it) } }
            })
        }
        return list
    }

    interface Listener {
        fun onItemSelected(option: CalendarActionsOptionItem, item: ListItem)
    }
}
