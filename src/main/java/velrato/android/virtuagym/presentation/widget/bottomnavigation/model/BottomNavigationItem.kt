package velrato.android.virtuagym.presentation.widget.bottomnavigation.model

import androidx.annotation.DrawableRes
import androidx.appcompat.view.ActionMode
import androidx.fragment.app.Fragment
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem

/** A home tab: its title and icon in the bottom bar and the [fragment] it shows. */
class BottomNavigationItem(title: String, @DrawableRes icon: Int, val fragment: Fragment) :
    AHBottomNavigationItem(title, icon) {

    /** The tab's fragment, where it wants to hear of its tab. */
    val navItemView: BottomNavItemView?
        get() = fragment as? BottomNavItemView

    /** The action mode the tab's fragment started, if one is open. */
    var actionMode: ActionMode? = null

    /** Ends the tab's action mode, when another tab is selected. */
    fun clearActionMode() {
        actionMode?.finish()
        // Cleared so a later call does nothing and the finished mode is not held. This is harmless
        // when no mode is open.
        actionMode = null
    }

    /** A tab's fragment that wants to know when its tab is selected, left or tapped again. */
    interface BottomNavItemView {
        fun onNavItemSelected(viewPagerPosition: Int)
        fun onNavItemReselected(viewPagerPosition: Int)
        fun onTabSelected()
        fun onTabDeselected()
        fun scrollToTop()
    }
}
