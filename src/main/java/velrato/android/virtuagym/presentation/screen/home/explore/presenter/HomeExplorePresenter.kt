/*
 * Drives the explore tab's search bar. When the tab is selected it logs the screen view and shows
 * the bar with its hint, and a tap on the bar logs the event and opens the explore search. The
 * view must be attached before the tab is selected.
 */
package velrato.android.virtuagym.presentation.screen.home.explore.presenter

import android.content.Context
import velrato.android.common.data.analytics.AnalyticsEvent
import velrato.android.common.data.analytics.AnalyticsScreen
import velrato.android.common.data.analytics.FirebaseAnalyticsInteractor
import velrato.android.virtuagym.presentation.navigation.Navigator
import velrato.android.virtuagym.pro.base54.R
import javax.inject.Inject

/** The home "Explore" tab: its search bar and the screen view. */
class HomeExplorePresenter @Inject constructor(
    private val context: Context,
    private val analyticsInteractor: FirebaseAnalyticsInteractor,
    private val navigator: Navigator
) {

    /**
     * Reading it before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var view: View

    fun onExploreTabSelected() {
        // Logged on every selection of the tab, before the bar appears.
        analyticsInteractor.trackScreen(AnalyticsScreen.EXPLORE)
        view.setSearchHint(context.getString(R.string.explore_search_hint))
        view.showSearchBar()
    }

    /** The tap is logged and the explore search opens. */
    fun onSearchBarClicked() {
        analyticsInteractor.trackEvent(AnalyticsEvent.ACTION_EXPLORE_SEARCH_CLICKED)
        navigator.openExploreSearch()
    }

    interface View {
        fun setTitle(title: String)
        fun setSearchHint(text: String)
        fun showSearchBar()
        fun hideSearchBar()
        fun refreshExploreWidgets()
        fun refreshChallenges()
        fun hideRefreshing()
        fun isExploreTabSelected(): Boolean
    }
}
