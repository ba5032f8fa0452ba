/*
 * Shows the items of an Android Menu as a row of item views inside menu_item_container, one per
 * visible item, and passes taps on enabled items to listener. Both menu and listener are lateinit,
 * so they must be set before use. populateItems reads menu at once, while listener is only read
 * when an enabled item is tapped. Each call first clears the container, so calling it again
 * rebuilds the row instead of adding to it.
 */
package velrato.android.common.presentation.widget.menu

import android.content.Context
import android.util.AttributeSet
import android.view.Menu
import android.view.MenuItem
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import velrato.android.common.extensions.getSoftNavigationBarHeight
import velrato.android.common.extensions.inflate
import velrato.android.virtuagym.pro.base54.R

class BottomMenu(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    lateinit var listener: OnMenuItemClickedListener
    lateinit var menu: Menu

    companion object {
        const val DEFAULT_VALUE: Int = 0
    }

    fun populateItems() {
        val menuItems = arrayListOf<MenuItem>()
        // An empty menu gives the range 0..-1, which has no steps, so the row ends up empty with a
        // weightSum of 0.
        for (i in 0..menu.size() - 1) {
            menuItems.add(menu.getItem(i))
        }

        // Without this, a second call would add a second copy of every item.
        findViewById<LinearLayout>(R.id.menu_item_container).removeAllViews()

        // Check the visible item amount for changing the weight of the menu items
        findViewById<LinearLayout>(R.id.menu_item_container).weightSum = menuItems.filter { menuItem ->
            menuItem.isVisible()
        }.size.toFloat()

        menuItems.filter { menuItem ->
            menuItem.isVisible()
        } .forEach {
            // The item is copied into its own name because inside the click lambda below, it
            // refers to the clicked View, not the MenuItem.
            val menuItem = it
            val view = inflate(R.layout.widget_bottom_menu_item)
            // Disabled items are still shown, so they take up the same width as enabled ones.
            if (it.isEnabled()) {
                view.findViewById<LinearLayout>(R.id.item_clickable).setOnClickListener {
                    listener.onMenuItemClicked(menuItem)
                }
            } else {
                // Make menu item semi-transparent and ignore its touches
                view.findViewById<LinearLayout>(R.id.item_clickable).setOnTouchListener { _, _ -> true }
                view.alpha = 0.5f
            }
            view.findViewById<AppCompatImageView>(R.id.icon).setImageDrawable(it.getIcon())
            view.findViewById<TextView>(R.id.label).text = it.getTitle()
            // Add padding to handle soft navigation menu, too
            view.setPadding(0, 0, 0, context.getSoftNavigationBarHeight())
            // Items are added in menu order, skipping hidden ones.
            findViewById<LinearLayout>(R.id.menu_item_container).addView(view)
        }
    }

    fun setTitle(title: String) {
        findViewById<TextView>(R.id.menu_title).text = title
    }

    interface OnMenuItemClickedListener {
        fun onMenuItemClicked(item: MenuItem)
    }
}
