/*
 * Hosts the challenge overview screen and implements the presenter's View callbacks. onCreate sets
 * up the layout and injection, and shows the search bar only when the club allows searching or the
 * user is in their own account. It then builds a two-column grid with full-width headers, connects
 * endless paging to `loadPage` and pull-to-refresh to `fetchChallenges`, and finally assigns
 * itself as the presenter's view. The first resume starts a sync after which the presenter loads
 * the list; later resumes reload it directly, and each pause cancels the requests in flight. The
 * search query comes from the text typed into the bar, or else from a query passed in with the
 * intent.
 */
package velrato.android.virtuagym.presentation.screen.challenge.overview.view

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import velrato.android.common.data.analytics.AnalyticsScreen
import velrato.android.common.data.network.NetworkDetector
import velrato.android.common.domain.UserDetails
import velrato.android.common.domain.model.club.ClubFeatures
import velrato.android.common.extensions.gone
import velrato.android.common.extensions.setToolbarShadow
import velrato.android.common.extensions.setTopPaddingWindowInsets
import velrato.android.common.extensions.visible
import velrato.android.common.presentation.base.BaseActivity
import velrato.android.common.presentation.widget.recyclerview.pagination.RecyclerViewPaginationHandler
import velrato.android.common.presentation.widget.search.FixedSearchBar
import velrato.android.virtuagym.data.injection.Injector
import velrato.android.virtuagym.domain.model.challenge.Challenge
import velrato.android.virtuagym.presentation.screen.challenge.overview.grid.ChallengeGridAdapter
import velrato.android.virtuagym.presentation.screen.challenge.overview.grid.ChallengeOverviewItemDecoration
import velrato.android.virtuagym.presentation.screen.challenge.overview.grid.ChallengeSubHeaderItem
import velrato.android.virtuagym.presentation.screen.challenge.overview.presenter.ChallengeOverviewPresenter
import velrato.android.virtuagym.pro.base54.R
import kotlinx.android.synthetic.main.activity_challenge_overview.*
import javax.inject.Inject
import velrato.android.common.presentation.adapter.ListItem

class ChallengeOverviewActivity : BaseActivity(), ChallengeOverviewPresenter.View {

    @Inject lateinit var userDetails: UserDetails
    @Inject lateinit var clubFeatures: ClubFeatures
    @Inject lateinit var networkDetector: NetworkDetector
    @Inject lateinit var presenter: ChallengeOverviewPresenter

    /**
     * Read from the intent the first time it is used; null when no query was passed in.
     */
    private val prefilledSearchQuery: String? by lazy {
        intent.getStringExtra(EXTRA_PREFILLED_QUERY)
    }

    /**
     * Null until the user types. After that, even an empty string wins over the prefilled query,
     * because `?:` only falls back on null, and an empty query makes the presenter load the full
     * list.
     */
    private var typedSearchQuery: String? = null

    lateinit var adapter: ChallengeGridAdapter
    lateinit var paginationHandler: RecyclerViewPaginationHandler

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_challenge_overview)

        // Injection happens before any injected field is used below, including `clubFeatures` and
        // `presenter`.
        Injector.obtain(this).inject(this)

        setSupportActionBar(toolbar)
        displayBackArrow(toolbar)
        toolbar.setToolbarShadow()

        if (clubFeatures.isChallengesSearchable() || userDetails.isInOwnAccount) {
            search_bar.setup()
            search_bar.setHint(R.string.search_challenges)
            search_bar.setListener(object : FixedSearchBar.Listener {

                // Each query change restarts the search from page 1, and the query becomes the
                // toolbar title; a cleared query shows the whole overview under the screen's title.
                override fun onSearchQueryChanged(query: String) {
                    typedSearchQuery = query
                    presenter.search(searchQuery = query)
                    toolbar.setTitle(query.ifEmpty { getString(R.string.challenges) })
                }

            })
        } else {
            search_bar.gone()
            toolbar.setTitle(R.string.challenges)
        }

        grid.setTopPaddingWindowInsets(toolbar)
        setSystemUI(BaseActivity.SystemUiDisplayOptions.WHITE_STATUSBAR_LIGHT_TRANSPARENT_NAV)
        setNavigationBarColor(R.color.white_fifty_percent_alpha, screen_container)

        // Two columns; challenges take one span each.
        val gridLayoutManager = GridLayoutManager(this, 2)
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // Sub headers take the full width of the grid
            override fun getSpanSize(position: Int): Int {
                // For example, items [header, A, B, header, C] get spans 2, 1, 1, 2, 1, so each
                // header sits on its own row.
                return if (presenter.listItems[position] is ChallengeSubHeaderItem) 2 else 1
            }
        }
        grid.addItemDecoration(ChallengeOverviewItemDecoration())
        grid.layoutManager = gridLayoutManager
        grid.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The toolbar is selected whenever the grid is scrolled away from its top, that
                // is, when it can still scroll up.
                toolbar.isSelected = recyclerView.canScrollVertically(-1)
            }
        })

        adapter = ChallengeGridAdapter(object : ChallengeOverviewChallengeItemClickListener {

            override fun onChallengeSelected(challenge: Challenge, position: Int) {
                // Opens the chosen challenge's overview, always with `isFinished` false; the
                // position is not used.
                presenter.navigator.goToShowChallengeOverview(challengeId = challenge.id, isFinished = false)
            }

            override fun onChallengeLongPressed(challenge: Challenge, position: Int) {
                // Nothing happens
            }

        })
        grid.adapter = adapter

        paginationHandler =
            RecyclerViewPaginationHandler(recyclerView = grid, layoutManager = gridLayoutManager, visibleThreshold = 5)
        paginationHandler.listener = object : RecyclerViewPaginationHandler.OnPaginationListener {

            // The handler counts the pages after the first from 1 and asks again once the grid has
            // grown; the presenter's pages start at 1.
            override fun onPageRequested(page: Int) {
                presenter.loadPage(searchQuery = presenter.searchQuery, page = page + 1)
            }

        }
        // Starts the handler watching the grid for scrolling near its end.
        paginationHandler.handlePagination()

        swipe_refresh.setOnRefreshListener {
            // A pull to refresh goes through the full fetch, which reloads the joined challenges
            // and page 1.
            presenter.fetchChallenges()
        }

        // Assigned last; onResume, which starts the first load, only runs after onCreate, so the
        // view is set by then.
        presenter.view = this
    }

    override fun onPause() {
        super.onPause()

        // Drops pending results while the screen is hidden; the next onResume loads the list
        // again.
        presenter.subscriptions.clear()
    }

    override fun onResume() {
        super.onResume()

        // Before the first sync has finished the flag is false, so the sync runs and loads the
        // list when it ends; afterwards each resume restores the search or the full list directly.
        if (presenter.pendingSearchRestore) {
            presenter.restoreSearch()
        } else {
            presenter.syncActivityAndBodyMetricData()
        }

        // The screen view is tracked on every resume, not only the first.
        presenter.analyticsInteractor.trackScreen(AnalyticsScreen.CHALLENGE_OVERVIEW)
    }

    override fun finish() {
        super.finish()
        // Sets the exit animation that goes with closing the screen.
        overridePendingTransition(R.anim.push_in_from_background_right, R.anim.push_out_to_right)
    }

    override fun setItems(items: List<ListItem>) {
        // The adapter gets a copy, so later rebuilds of the presenter's list don't change what it
        // holds until the next call.
        adapter.setItems(items = items.toList())
        adapter.notifyDataSetChanged()
    }

    override fun showToolbarTitle(title: String) {
        // Posted to the toolbar's queue, so the title is set after work already queued on the
        // toolbar.
        toolbar.post { toolbar.title = title }
    }

    override fun getSearchQuery(): String? {
        // The query typed into the search bar, else the one passed in with the intent.
        return typedSearchQuery ?: prefilledSearchQuery
    }

    override fun showLoader() {
        loader.visible()
    }

    override fun hideLoader() {
        loader.gone()
    }

    override fun stopRefreshing() {
        swipe_refresh.isRefreshing = false
    }

    override fun resetPagination() {
        paginationHandler.reset()
    }

    override fun showNoContent() {
        // The message is chosen from the network state at the moment this is called.
        val noContentMessageResourceId = if (networkDetector.isNetworkAvailable()) {
            R.string.challenges_not_found
        } else {
            R.string.error_no_network_connection
        }
        no_content.setContentRes(null, noContentMessageResourceId)
        no_content.visibility = View.VISIBLE
        // The loader is hidden here as well, since this is also reached on the offline path, which
        // doesn't go through `hideLoader`.
        loader.visibility = View.GONE
    }

    override fun hideNoContent() {
        no_content.visibility = View.GONE
    }

    companion object {

        /**
         * Intent extra key for a query that prefills the search when the screen opens.
         */
        private const val EXTRA_PREFILLED_QUERY = "extra_prefilled_query"

    }

}
