package callbacks

import android.view.MenuItem
import android.widget.PopupMenu
import velrato.android.common.presentation.widget.text.BrandAwareTextView
import velrato.android.ui.activity.presentation.screen.activity.history.view.ActivityHistoryActivity
import velrato.android.virtuagym.pro.base54.R

/** Applies the metric picked in the history's dropdown to the graph and shows its name as the dropdown's value. */
class MenuItemClickListener(
    private val activity: ActivityHistoryActivity,
    private val listener: ActivityHistoryActivity.SpinnerOnItemSelectedListener
) : PopupMenu.OnMenuItemClickListener {

    override fun onMenuItemClick(item: MenuItem): Boolean {
        val menu = activity.popupMenu.menu
        // The menu's items are in filter order, so the index of the clicked item is the filter to
        // apply. The item is matched by identity, and indexOfFirst gives -1 if it is not found.
        val position = (0 until menu.size()).indexOfFirst { menu.getItem(it) === item }
        activity.findViewById<BrandAwareTextView>(R.id.dropdown_value).text = item.title
        listener.applyFilter(position)
        // Returning true marks the click as handled.
        return true
    }
}
