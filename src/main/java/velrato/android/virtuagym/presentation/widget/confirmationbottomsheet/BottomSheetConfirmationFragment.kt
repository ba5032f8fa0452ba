/*
 * Bottom sheet asking a two-answer question. setContent stores the four texts and the listener,
 * and onViewCreated writes them into the layout and wires the two buttons to the listener.
 */
package velrato.android.virtuagym.presentation.widget.confirmationbottomsheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import velrato.android.virtuagym.pro.base54.R

/** A question from below: a title, a line under it and a primary and a secondary answer. */
class BottomSheetConfirmationFragment : BottomSheetDialogFragment() {

    /**
     * Held in the order title, subtitle, primary text and secondary text, in memory only and not
     * in saved state.
     */
    private var content: List<String> = emptyList()
    private var listener: Listener? = null

    fun setContent(title: String, subtitle: String, primaryButtonText: String, secondaryButtonText: String, listener: Listener) {
        content = listOf(title, subtitle, primaryButtonText, secondaryButtonText)
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_bottom_sheet_confirmation, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // If setContent was not called before the view is created, the sheet dismisses itself. The
        // same happens after the system recreates the fragment, because the fields then start
        // empty.
        if (content.size < 4) return dismiss()
        view.findViewById<TextView>(R.id.confirmation_title).text = content[0]
        view.findViewById<TextView>(R.id.confirmation_subtitle).text = content[1]
        view.findViewById<Button>(R.id.confirmation_primary_button).apply {
            text = content[2]
            // The click only calls the listener; nothing here dismisses the sheet.
            setOnClickListener { listener?.onPrimaryClicked() }
        }
        view.findViewById<Button>(R.id.confirmation_secondary_button).apply {
            text = content[3]
            setOnClickListener { listener?.onSecondaryClicked() }
        }
    }

    interface Listener {
        fun onPrimaryClicked()
        fun onSecondaryClicked()
    }
}
