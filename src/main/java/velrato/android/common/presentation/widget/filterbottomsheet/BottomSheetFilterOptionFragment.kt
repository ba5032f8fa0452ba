/*
 * Keeps the title, selection mode, options and listener handed over before the sheet is shown,
 * builds the list from them once the view exists, and on Apply passes on the options whose flag is
 * set. The adapter flips the flags on the same item objects this fragment holds, so Apply reads
 * the user's picks straight from its own list. setup or bindOptions must run before onViewCreated;
 * otherwise the sheet opens with an empty title and no options, in MULTIPLE mode.
 */
package velrato.android.common.presentation.widget.filterbottomsheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import velrato.android.common.extensions.onClick
import velrato.android.virtuagym.pro.base54.R

/** A bottom sheet that lets the user pick filter options; "Apply" hands the selected ones on. */
open class BottomSheetFilterOptionFragment : BottomSheetDialogFragment() {

    private var title = ""
    private var selectionType = BottomSheetFilterOptionAdapter.SelectionType.MULTIPLE
    private var items: List<BottomSheetFilterOptionItem> = emptyList()
    private var listener: Listener? = null

    fun setup(title: String, selectionType: BottomSheetFilterOptionAdapter.SelectionType, items: List<BottomSheetFilterOptionItem>, listener: Listener) {
        bindOptions(title, selectionType, items)
        this.listener = listener
    }

    /**
     * Protected so subclasses can set the options without a listener and handle Apply through
     * onApply instead.
     */
    protected fun bindOptions(title: String, selectionType: BottomSheetFilterOptionAdapter.SelectionType, items: List<BottomSheetFilterOptionItem>) {
        this.title = title
        this.selectionType = selectionType
        this.items = items
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_filter_options, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.sheet_title).text = title
        view.findViewById<RecyclerView>(R.id.options).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = BottomSheetFilterOptionAdapter(items, selectionType)
        }
        view.findViewById<View>(R.id.apply_button).onClick { onApply(items) }
    }

    /**
     * Receives the whole list, selected or not. The listener is told only here, so a subclass that
     * overrides this decides whether it is told at all.
     */
    protected open fun onApply(items: List<BottomSheetFilterOptionItem>) {
        listener?.onItemsSelected(items.filter { it.selected })
    }

    interface Listener {
        fun onItemsSelected(selectedFilterItems: List<BottomSheetFilterOptionItem>)
    }
}
