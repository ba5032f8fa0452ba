/*
 * Shows the home screen's explore tab: a scrolling column of explore cards for events, workouts,
 * activities, challenges and video workouts, under a search bar, with pull-to-refresh. The
 * injected presenter handles search-bar clicks and calls back through the View methods to set the
 * hint, show or hide the bar, and refresh cards. The fragment forwards pause and resume to the
 * cards itself. Calls must come in order: onCreate injects the presenter, then onViewCreated wires
 * the listeners and sets presenter.view. Only after that do the requireView lookups in the
 * callbacks find a view. Bottom navigation reports selection through onTabSelected and
 * onTabDeselected.
 */
package velrato.android.virtuagym.presentation.screen.home.explore.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import velrato.android.common.extensions.hideToolbarShadow
import velrato.android.common.extensions.onClick
import velrato.android.common.extensions.gone
import velrato.android.common.extensions.visible
import velrato.android.common.presentation.base.BaseActivity
import velrato.android.common.presentation.widget.swiperefreshlayout.BrandAwareSwipeRefreshLayout
import velrato.android.virtuagym.data.injection.Injector
import velrato.android.virtuagym.presentation.screen.home.explore.presenter.HomeExplorePresenter
import velrato.android.virtuagym.presentation.widget.activity.explore.view.ActivitiesExploreCard
import velrato.android.virtuagym.presentation.widget.bottomnavigation.model.BottomNavigationItem
import velrato.android.virtuagym.presentation.widget.card.explore.challenge.view.ChallengeExploreCard
import velrato.android.virtuagym.presentation.widget.card.explore.event.view.EventExploreCard
import velrato.android.virtuagym.presentation.widget.card.searchbar.SearchBarCard
import velrato.android.virtuagym.presentation.widget.discoverworkouts.view.WorkoutsCard
import velrato.android.virtuagym.presentation.widget.explore.vod.view.VideoWorkoutExploreWidget
import velrato.android.virtuagym.pro.base54.R
import javax.inject.Inject
import kotlinx.coroutines.launch

class HomeExploreFragment : Fragment(), HomeExplorePresenter.View, BottomNavigationItem.BottomNavItemView {

    /**
     * Filled by the injection in onCreate. Reading it before then throws, which is why
     * onTabSelected checks isInitialized.
     */
    @Inject
    lateinit var presenter: HomeExplorePresenter

    /**
     * Set true by onTabSelected and false by onTabDeselected. The presenter reads it through
     * isExploreTabSelected.
     */
    var tabSelected = false

    fun setupToolbar() {
        // Without an activity or a view there is no action bar to set, so the toolbar is left alone;
        // onViewCreated sets it up once the view is there.
        if (activity != null && view != null) {
            val activity = activity as AppCompatActivity?
            activity!!.setSupportActionBar(requireView().findViewById(R.id.toolbar))
            activity.supportActionBar?.setTitle(R.string.explore_tab_title)
            hideToolbarShadow(requireView().findViewById(R.id.toolbar))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Injector.obtain(this).inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home_explore, container, false)
    }

    /**
     * Only the workouts and activities cards take a pause call here, while onResume also resumes
     * the events card and both video widgets.
     */
    override fun onPause() {
        super.onPause()
        requireView().findViewById<WorkoutsCard>(R.id.workouts).onPause()
        requireView().findViewById<ActivitiesExploreCard>(R.id.activities).onPause()
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<EventExploreCard>(R.id.events).onResume()
        requireView().findViewById<WorkoutsCard>(R.id.workouts).onResume()
        requireView().findViewById<ActivitiesExploreCard>(R.id.activities).onResume()
        requireView().findViewById<VideoWorkoutExploreWidget>(R.id.vod_video_workouts).onResume()
        requireView().findViewById<VideoWorkoutExploreWidget>(R.id.club_video_workouts).onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()

        val swipeRefresh: BrandAwareSwipeRefreshLayout = requireView().findViewById(R.id.swipe_refresh)
        // The spinner is cleared right after the refresh is started. refreshExploreWidgets only
        // launches coroutines, so the spinner does not wait for any load to finish.
        swipeRefresh.setOnRefreshListener {
            refreshExploreWidgets()
            hideRefreshing()
        }

        initSearchBarCardClickListener()

        val workoutsCard = requireView().findViewById<WorkoutsCard>(R.id.workouts)
        // Explore mode is set on the card before onExploreCreate, so the first load already uses it.
        workoutsCard.setInExploreMode(true)
                workoutsCard.onExploreCreate()

        // Assigned last, after the search-bar listener and the workouts card are set up, so
        // presenter callbacks find a ready view.
        presenter.view = this
    }

    private fun initSearchBarCardClickListener() {
        val searchBar = requireView().findViewById<View>(R.id.search_bar)
        searchBar.onClick { presenter.onSearchBarClicked() }
    }

    /**
     * Left empty: the toolbar title comes from setupToolbar instead.
     */
    override fun setTitle(title: String) {}

    override fun setSearchHint(text: String) {requireView().findViewById<SearchBarCard>(R.id.search_bar).setHint(text)}

    override fun showSearchBar() {requireView().findViewById<View>(R.id.search_bar).visible()}

    /**
     * gone removes the bar from the layout, so the cards below move up; visible brings it back.
     */
    override fun hideSearchBar() {requireView().findViewById<View>(R.id.search_bar).gone()}

    // Reloads every explore card whose data has already been set up, each in its own coroutine
    override fun refreshExploreWidgets() {
        // Each action skips a card whose presenter has a null interactor, meaning the card has not
        // been set up. Cards reload in three ways. Events and workouts call loadData(true).
        // Activities and challenges set the interactor to null, then call internalRefresh. Both
        // video widgets set loadedItems to null, then call internalRefresh. For example, a
        // challenge card that never loaded keeps a null interactor and is left out.
        val refreshActions = listOf<() -> Unit>(
            {
                requireView().findViewById<EventExploreCard>(R.id.events).let { eventCard ->
                    eventCard.presenter.let { presenter -> if (presenter.interactor != null) presenter.loadData(true) }
                }
            },
            {
                requireView().findViewById<WorkoutsCard>(R.id.workouts).let { workoutsCard ->
                    workoutsCard.presenter.run { if (interactor != null) loadData(true) }
                }
            },
            {
                requireView().findViewById<ActivitiesExploreCard>(R.id.activities).let { activitiesCard ->
                    activitiesCard.presenter.run {
                        if (interactor != null) {
                            interactor = null
                            internalRefresh()
                        }
                    }
                }
            },
            {
                requireView().findViewById<ChallengeExploreCard>(R.id.challenges).presenter.let { presenter ->
                    if (presenter.interactor != null) {
                        presenter.interactor = null
                        presenter.internalRefresh()
                    }
                }
            },
            {
                requireView().findViewById<VideoWorkoutExploreWidget>(R.id.vod_video_workouts).let { videoWorkoutsCard ->
                    videoWorkoutsCard.presenter.run {
                        if (interactor != null) {
                            loadedItems = null
                            internalRefresh()
                        }
                    }
                }
            },
            {
                requireView().findViewById<VideoWorkoutExploreWidget>(R.id.club_video_workouts).let { videoWorkoutsCard ->
                    videoWorkoutsCard.presenter.run {
                        if (interactor != null) {
                            loadedItems = null
                            internalRefresh()
                        }
                    }
                }
            }
        )

        // lifecycleScope runs each action on the main thread and cancels it when the fragment's
        // lifecycle is destroyed. Each action is launched on its own, so one card's refresh is not
        // part of another's coroutine.
        refreshActions.forEach { action ->
            lifecycleScope.launch {
                action()
            }
        }
    }

    override fun refreshChallenges() {
        // Reloads only the challenge card, through its reloadData, rather than the interactor
        // reset used by refreshExploreWidgets.
        requireView().findViewById<ChallengeExploreCard>(R.id.challenges).reloadData()
    }

    override fun hideRefreshing() {
        requireView().findViewById<BrandAwareSwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = false
    }

    override fun onNavItemSelected(viewPagerPosition: Int) {}

    override fun onNavItemReselected(viewPagerPosition: Int) {}

    override fun onTabSelected() {
        setupToolbar()
        (activity as BaseActivity?)?.setSystemUI(BaseActivity.SystemUiDisplayOptions.WHITE_STATUSBAR_LIGHT_TRANSPARENT_NAV)

        tabSelected = true
        // onTabSelected can be called before onCreate has run the injection or before onViewCreated
        // has attached the presenter's view, so both are checked before use.
        if (::presenter.isInitialized && view != null) {
            // The tab flag is set before this call, so isExploreTabSelected already returns true
            // while the presenter handles the selection.
            presenter.onExploreTabSelected()
        }
    }

    override fun onTabDeselected() {
        tabSelected = false
    }

    override fun isExploreTabSelected(): Boolean {
        return tabSelected
    }

    override fun scrollToTop() {
        // With no view yet, the lookup gives null and the scroll is skipped.
        val view: View? = view?.findViewById(R.id.scroll_view)
        view?.let {
            val scrollView = view as NestedScrollView
            // Jumps straight to the top rather than animating there.
            scrollView.scrollTo(0, 0)
            scrollView.fling(-5000) // bring a fast scrolling to halt
        }
    }

    companion object {
        const val DEFAULT_POSITION = 0
    }
}
