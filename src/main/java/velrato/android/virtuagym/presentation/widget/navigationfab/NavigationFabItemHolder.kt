/*
 * Builds one row of the "+" menu as a plain TextView, with the entry's icon left of its title, and
 * passes the entry to the Listener when the row is tapped.
 */
package velrato.android.virtuagym.presentation.widget.navigationfab

import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import velrato.android.common.extensions.onClick
import velrato.android.virtuagym.presentation.screen.home.overview.model.NavigationItem

/** One entry of the "+" menu: its icon and title; a tap hands the entry to the [Listener]. */
class NavigationFabItemHolder(parent: ViewGroup, val item: NavigationItem, listener: Listener) {

    val view = TextView(parent.context).apply {
        setText(item.titleId)
        setCompoundDrawablesWithIntrinsicBounds(item.iconId, 0, 0, 0)
        // 12 dp converted to pixels by screen density, e.g. 12 × 3 = 36 px at density 3; the
        // padding below uses the same value.
        compoundDrawablePadding = (12 * resources.displayMetrics.density).toInt()
        gravity = Gravity.CENTER_VERTICAL
        textSize = 16f
        val padding = (12 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
        onClick { listener.onItemClicked(item) }
    }

    interface Listener {
        fun onItemClicked(item: NavigationItem)
        fun onDismissed()
    }
}
