/*
 * Supplies the home tabs in a fixed order (plan, community, explore), which gives them positions
 * 0, 1 and 2. The list and its fragments are built on first access, and the same instances are
 * returned afterwards.
 */
package velrato.android.virtuagym.presentation.screen.home.overview.presenter

import android.content.Context
import velrato.android.virtuagym.presentation.screen.home.community.view.HomeCommunityFragment
import velrato.android.virtuagym.presentation.screen.home.explore.view.HomeExploreFragment
import velrato.android.virtuagym.presentation.screen.home.myplan.view.HomeMyPlanFragment
import velrato.android.virtuagym.presentation.widget.bottomnavigation.model.BottomNavigationItem
import velrato.android.virtuagym.pro.base54.R
import javax.inject.Inject

/** The home screen's tabs, each with its own fragment, made once per screen. */
class HomeTabsInteractor @Inject constructor(private val context: Context) {

    val items: List<BottomNavigationItem> by lazy {
        listOf(
            BottomNavigationItem(context.getString(R.string.my_plan_tab_title), R.drawable.ic_calendar, HomeMyPlanFragment()),
            BottomNavigationItem(context.getString(R.string.community_tab_title), R.drawable.ic_community, HomeCommunityFragment()),
            BottomNavigationItem(context.getString(R.string.explore_tab_title), R.drawable.ic_explore, HomeExploreFragment())
        )
    }

    /**
     * The tab is found by fragment type, not by position. The result is null only if no tab holds
     * a community fragment.
     */
    fun findCommunityNavItem(): BottomNavigationItem? = items.firstOrNull { it.fragment is HomeCommunityFragment }
}
