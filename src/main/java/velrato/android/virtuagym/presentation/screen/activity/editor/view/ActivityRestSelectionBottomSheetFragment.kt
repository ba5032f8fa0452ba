package velrato.android.virtuagym.presentation.screen.activity.editor.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import velrato.android.common.extensions.dpToPx
import velrato.android.virtuagym.pro.base54.R

/**
 * Bottom sheet to pick a rest time; [selectedRest] is highlighted. A pick goes to the host
 * activity, which must implement [Listener]: for one set, or with "rest for all sets" checked
 * (offered when [hasSelectedRest], i.e. a set's rest is being edited) for every set.
 */
class ActivityRestSelectionBottomSheetFragment : BottomSheetDialogFragment() {

    interface Listener {
        fun onRestSelected(rest: Int)
        fun setRestForAllSets(rest: Int)
    }

    /**
     * Set both before the view is created; onCreateView reads them once.
     */
    var selectedRest = 0
    var hasSelectedRest = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_activity_rest_selection, container, false)
        val forAllSets = view.findViewById<CheckBox>(R.id.rest_for_all_sets)
        // A hidden box cannot be checked, so a pick then always goes to onRestSelected.
        forAllSets.visibility = if (hasSelectedRest) View.VISIBLE else View.GONE
        val options = view.findViewById<LinearLayout>(R.id.rest_options)
        REST_OPTIONS.forEach { rest ->
            val option = TextView(requireContext())
            option.text = getString(R.string.rest_as_unit, rest)
            option.setPadding(0, 12.dpToPx(requireContext()), 0, 12.dpToPx(requireContext()))
            // Only an exact match is highlighted; a rest not in REST_OPTIONS highlights no option.
            if (rest == selectedRest) {
                option.setTextColor(ContextCompat.getColor(requireContext(), R.color.accent))
            }
            option.setOnClickListener {
                // Throws ClassCastException if the host activity doesn't implement Listener.
                val listener = activity as Listener
                if (forAllSets.isChecked) listener.setRestForAllSets(rest) else listener.onRestSelected(rest)
            }
            options.addView(option)
        }
        return view
    }

    companion object {
        /**
         * The choices in the order they are shown, each formatted with rest_as_unit.
         */
        val REST_OPTIONS = listOf(0, 15, 30, 45, 60, 90, 120, 180)
    }
}
