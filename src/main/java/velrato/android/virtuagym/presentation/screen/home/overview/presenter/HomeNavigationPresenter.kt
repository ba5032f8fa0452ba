/*
 * Sets up the bottom tabs on the first resume and keeps the selected tab's fragment informed.
 * Pausing deselects it, later resumes select it again, and selectTab either moves the selection or
 * repeats it.
 */
package velrato.android.virtuagym.presentation.screen.home.overview.presenter

import velrato.android.virtuagym.presentation.widget.bottomnavigation.model.BottomNavigationItem
import javax.inject.Inject

/** The home screen's tabs: sets them up once the screen shows and tells their fragments about selection. */
class HomeNavigationPresenter @Inject constructor(val tabsInteractor: HomeTabsInteractor) {

    lateinit var view: View

    var navigationItems: List<BottomNavigationItem> = emptyList()
        private set

    private var selectedPosition = 0

    fun onViewResumed() {
        // An empty list marks the first resume, so setup runs only once.
        if (navigationItems.isEmpty()) {
            navigationItems = tabsInteractor.items
            view.setNavigationTabs(navigationItems)
            view.resetScreen()
            selectTab(selectedPosition, false)
        } else {
            navItemView(selectedPosition)?.onTabSelected()
        }
    }

    fun onViewPaused() {
        navItemView(selectedPosition)?.onTabDeselected()
    }

    fun selectTab(position: Int, wasSelected: Boolean) {
        val tab = navItemView(position)
        if (wasSelected) {
            // Reselection only notifies the tab and scrolls it to the top; nothing is stored.
            tab?.onNavItemReselected(position)
            tab?.scrollToTop()
            return
        }
        // Example: moving from tab 0 to tab 2 deselects tab 0, stores and saves 2, then tells tab
        // 2 it is selected.
        navItemView(selectedPosition)?.onTabDeselected()
        selectedPosition = position
        view.setCurrentTab(position)
        view.saveSelectedTab(position)
        tab?.onNavItemSelected(position)
        tab?.onTabSelected()
    }

    /**
     * Returns null for an out-of-range position, or for a fragment that is not a
     * BottomNavItemView. Callers then skip the call.
     */
    private fun navItemView(position: Int) = navigationItems.getOrNull(position)?.fragment as? BottomNavigationItem.BottomNavItemView

    interface View {
        fun setCurrentTab(position: Int)
        fun saveSelectedTab(position: Int)
        fun resetScreen()
        fun setNavigationTabs(items: List<BottomNavigationItem>)
        fun setTabBadge(position: Int, notificationCount: Int)
    }
}
