/*
 * Loads the challenge list for the overview screen and gives it to the View as one flat list of
 * items with sub headers. There are two paths: without a query, the joined challenges are fetched
 * together with page 1 of all others; with a query, pages of search results are loaded one at a
 * time. Both paths collect what has arrived in `challenges`, and `showChallenges` rebuilds
 * `listItems` from it after every result. On the first resume the activity starts a sync, and the
 * list is loaded only after that sync ends. `view` must be assigned before any load runs, and
 * `listItems` is also read by the activity's grid.
 */
package velrato.android.virtuagym.presentation.screen.challenge.overview.presenter

import velrato.android.common.data.analytics.FirebaseAnalyticsInteractor
import velrato.android.common.data.network.NetworkDetector
import velrato.android.common.domain.sync.worker.SyncWorkerManager
import velrato.android.common.extensions.combineToList
import velrato.android.common.extensions.subscribeWithCallbacks
import velrato.android.common.presentation.adapter.ListItem
import velrato.android.common.presentation.base.ScreenPresenter
import velrato.android.common.presentation.resource.ResourceRetriever
import velrato.android.virtuagym.domain.sync.worker.FitnessSyncWorkerType
import velrato.android.virtuagym.presentation.navigation.Navigator
import velrato.android.virtuagym.presentation.screen.challenge.overview.grid.ChallengeSubHeaderItem
import velrato.android.virtuagym.presentation.screen.challenge.overview.model.ChallengeItem
import velrato.android.virtuagym.presentation.screen.challenge.overview.model.ChallengeOverviewRetrieveInteractor
import velrato.android.virtuagym.pro.base54.R
import rx.subscriptions.CompositeSubscription
import javax.inject.Inject

class ChallengeOverviewPresenter @Inject constructor() : ScreenPresenter() {

    @Inject lateinit var networkDetector: NetworkDetector
    @Inject lateinit var retrieveInteractor: ChallengeOverviewRetrieveInteractor
    @Inject lateinit var resourceRetriever: ResourceRetriever
    @Inject lateinit var analyticsInteractor: FirebaseAnalyticsInteractor
    @Inject lateinit var navigator: Navigator
    @Inject lateinit var syncWorkerManager: SyncWorkerManager

    /**
     * Assigned by the activity at the end of its onCreate; any method here that runs before that
     * throws UninitializedPropertyAccessException.
     */
    lateinit var view: View

    /**
     * Stays false until the first sync finishes, and nothing here sets it back. The activity reads
     * it on resume to choose between syncing and simply reloading.
     */
    var pendingSearchRestore = false
    /**
     * Empty means no search is active; the activity passes this value back when it asks for later
     * pages.
     */
    var searchQuery = ""

    /**
     * Holds every page loaded so far in arrival order; a full fetch replaces it and a search
     * empties it.
     */
    var challenges: MutableList<ChallengeItem> = mutableListOf()
    /**
     * The activity looks up span sizes by position in this list, so it must stay in step with what
     * was last given to `setItems`.
     */
    var listItems: MutableList<ListItem> = mutableListOf()

    /**
     * Cleared by `search` and by the activity's onPause, which unsubscribes requests still running
     * while keeping the composite usable for new ones.
     */
    val subscriptions = CompositeSubscription()

    interface View {
        fun setItems(items: List<ListItem>)
        fun showToolbarTitle(title: String)
        fun showLoader()
        fun hideLoader()
        fun stopRefreshing()
        fun resetPagination()
        fun showNoContent()
        fun hideNoContent()
        fun getSearchQuery(): String?
    }

    fun fetchChallenges() {
        // Offline, nothing is requested and whatever list is already shown stays in place under
        // the no-content message.
        if (!networkDetector.isNetworkAvailable()) {
            view.stopRefreshing()
            view.showNoContent()
            return
        }
        // The pagination handler starts counting again, because the list is about to be replaced
        // from page 1.
        view.resetPagination()
        view.showLoader()
        val subscription = listOf(
            retrieveInteractor.fetchJoinedChallenges(),
            retrieveInteractor.fetchChallenges(searchQuery = "", page = 1)
        )
            .combineToList()
            .subscribe({ fetched ->
                // The joined challenges, then page 1 of the others; later pages are added to these.
                challenges = fetched.flatten().toMutableList()
                showChallenges(challenges = challenges.toList())
            }, {
                // A failure stops the loader and refresh, keeps what is shown and says so when that is nothing.
                showChallenges(challenges = challenges.toList())
            })
        subscriptions.add(subscription)
    }

    fun restoreSearch() {
        if (view.getSearchQuery().isNullOrEmpty()) {
            fetchChallenges()
        } else {
            view.getSearchQuery()?.let { query ->
                search(query)
                view.showToolbarTitle(title = query)
            }
        }
    }

    // Runs the challenge update sync before the challenges are shown for the first time
    fun syncActivityAndBodyMetricData() {
        // Both callbacks do the same thing, so the list is loaded whether the sync succeeds or
        // fails, and later resumes skip the sync.
        syncWorkerManager.createAndEnqueueOneTimeWork(
            type = FitnessSyncWorkerType.CHALLENGE_UPDATE_SYNC.type
        ).subscribeWithCallbacks({
            pendingSearchRestore = true
            restoreSearch()
        }, {
            pendingSearchRestore = true
            restoreSearch()
        })
    }

    /**
     * Puts joined challenges first and others after, keeping the order within each group. For
     * example, 3 joined and 5 others give 10 items: header 0 with the count 3, the 3 joined,
     * header 1, then the 5 others. With no joined challenges there are no headers, and with only
     * joined ones there is no "other" header.
     */
    private fun showChallenges(challenges: List<ChallengeItem>) {
        listItems = mutableListOf()

        val joinedChallenges = mutableListOf<ChallengeItem>()
        val otherChallenges = mutableListOf<ChallengeItem>()

        challenges.forEach {
            if (it.challenge.isJoined) {
                joinedChallenges.add(it)
            } else {
                otherChallenges.add(it)
            }
        }

        if (joinedChallenges.isNotEmpty()) {
            listItems.add(
                ChallengeSubHeaderItem(
                    id = 0,
                    title = resourceRetriever.getFormattedString(
                        R.string.joined_amount_x,
                        joinedChallenges.size
                    )
                )
            )
            listItems.addAll(joinedChallenges)

            if (otherChallenges.isNotEmpty()) {
                listItems.add(
                    ChallengeSubHeaderItem(
                        id = 1,
                        title = resourceRetriever.getString(R.string.other)
                    )
                )
            }
        }
        listItems.addAll(otherChallenges)

        // The refresh spinner and the loader are stopped on every result, including an empty one.
        view.stopRefreshing()
        view.hideLoader()
        view.setItems(listItems)

        // Emptiness is judged on the challenges, not on `listItems`.
        if (challenges.isEmpty()) {
            view.showNoContent()
        } else {
            view.hideNoContent()
        }
    }

    fun search(searchQuery: String?) {
        // Cancels any fetch or page load still running, so an older result can't arrive after the
        // new query's results.
        subscriptions.clear()
        this.searchQuery = searchQuery ?: ""

        // A non-empty query starts from an empty list at search page 1; an empty query goes back
        // to the full fetch, which replaces `challenges` when it succeeds.
        if (this.searchQuery.isNotEmpty()) {
            challenges.clear()
            view.resetPagination()
            view.showLoader()
            loadPage(searchQuery = this.searchQuery, page = 1)
        } else {
            fetchChallenges()
        }
    }

    /**
     * Used for page 1 of a search and for every later page the activity asks for; results are
     * appended to what is already loaded.
     */
    fun loadPage(searchQuery: String, page: Int) {
        val subscription = retrieveInteractor.fetchChallenges(searchQuery, page)
            .subscribe({ newChallenges ->
                challenges.addAll(newChallenges)
                showChallenges(challenges = challenges.toList())
            }, {
                // A failure stops the loader and refresh, keeps what is shown and says so when that is nothing.
                showChallenges(challenges = challenges.toList())
            })
        subscriptions.add(subscription)
    }

}
