/*
 * Drives the explore search screen: query changes start a search in ExploreSearchInteractor, each
 * SearchState handed to onSearchStateChanged becomes list items for the view, and taps on results,
 * headers or the clear-recent row end up here. A blank query shows the recent searches, a query
 * with results shows each kind as a header plus its first three items, and load more shows one
 * kind in full. Opening a result first stores it as a recent search, then navigates by its kind.
 * view must be set before any callback runs, and state holds the latest SearchState for load more
 * and for redrawing.
 */
package velrato.android.virtuagym.presentation.screen.search.presenter

import android.app.Activity
import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import velrato.android.activity_core.domain.db.activity.ActivityRepository
import velrato.android.activity_core.domain.model.activityeditabledata.ActivityEditableData
import velrato.android.activity_core.domain.model.activityeditabledata.ActivityFlowConfig
import velrato.android.common.data.analytics.AnalyticsEvent
import velrato.android.common.data.analytics.AnalyticsParameterBuilder
import velrato.android.common.data.analytics.AnalyticsParameterEvent
import velrato.android.common.data.analytics.FirebaseAnalyticsInteractor
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.domain.UserDetails
import velrato.android.common.presentation.adapter.ListItem
import velrato.android.common.presentation.widget.dialog.DialogFactory
import velrato.android.common.presentation.widget.dialog.becomepro.BecomeProController
import velrato.android.logging.Logger
import velrato.android.ui.activity.presentation.screen.activity.browser.view.ActivityBrowserResult
import velrato.android.virtuagym.data.schedule.ScheduleRepository
import velrato.android.virtuagym.presentation.navigation.Navigator
import velrato.android.virtuagym.presentation.screen.activity.browser.view.ActivityBrowserActivity
import velrato.android.virtuagym.presentation.screen.activity.detail.view.ActivityDetailActivity
import velrato.android.virtuagym.presentation.screen.diary.overview.model.DiaryModifiedActivitiesData
import velrato.android.virtuagym.presentation.screen.search.model.ExploreSearchInteractor
import velrato.android.virtuagym.presentation.screen.search.model.ExploreSearchListHeaderItem
import velrato.android.virtuagym.presentation.screen.search.model.ExploreSearchListHeaderItem.HeaderType
import velrato.android.virtuagym.presentation.screen.search.model.ExploreSearchListResultItem
import velrato.android.virtuagym.presentation.screen.search.model.ExploreSearchListResultItem.ResultType
import velrato.android.virtuagym.presentation.screen.search.model.RecentSearchInteractor
import velrato.android.virtuagym.presentation.screen.search.model.SearchState
import velrato.android.virtuagym.presentation.screen.search.model.getListItems
import velrato.android.virtuagym.presentation.screen.workout.editor.model.WorkoutEditorConstructionParameters
import velrato.android.virtuagym.pro.base54.R
import javax.inject.Inject

/** The explore search: live results by kind, the recent searches, and opening and logging a result. */
class ExploreSearchPresenter @Inject constructor(
    val searchInteractor: ExploreSearchInteractor,
    private val recentSearchInteractor: RecentSearchInteractor,
    val analyticsInteractor: FirebaseAnalyticsInteractor,
    val becomeProAnalytics: BecomeProAnalytics,
    private val navigator: Navigator,
    private val userDetails: UserDetails,
    private val scheduleRepository: ScheduleRepository,
    private val activityRepository: ActivityRepository,
    private val dialogFactory: DialogFactory,
) {
    lateinit var view: View

    /**
     * Runs on the main thread; the SupervisorJob keeps one failed launch from cancelling the
     * others.
     */
    val lifecycleScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    val subscriptions get() = searchInteractor.subscriptions

    private var searchJob: Job? = null
    private var state: SearchState? = null

    fun onSearchQueryChanged(query: String) {
        // Cancelling the running search means an older query that finishes late cannot publish
        // over the newer one.
        searchJob?.cancel()
        searchJob = lifecycleScope.launch { searchInteractor.search(query) }
    }

    fun onSearchStateChanged(state: SearchState) {
        this.state = state
        lifecycleScope.launch {
            when {
                // The recent searches are read again on each blank-query state, so a cleared or
                // newly saved entry shows without a new search.
                state.query.isNullOrBlank() -> {
                    val recent = recentSearchInteractor.getListItems()
                    if (recent.isEmpty()) view.showEmptyState(null) else view.showResults(recent)
                }
                // A query with no matches passes that query to the empty state.
                state.results.isEmpty() -> view.showEmptyState(state.query)
                else -> view.showResults(state.results.values.flatMap { section(it, SECTION_SIZE) })
            }
        }
    }

    /**
     * Any error in the state stream shows the empty state for the last known query, or none before
     * the first state.
     */
    fun onSearchError(error: Throwable) {
        Logger.error(error)
        view.showEmptyState(state?.query)
    }

    /** "Load more" of a section: that section alone, with all its results. */
    fun onLoadMoreClicked(headerType: HeaderType) {
        // Finds the kind by its first item's header; with no state or no such kind nothing
        // happens.
        val items = state?.results?.values?.firstOrNull { it.first().headerType == headerType } ?: return
        view.hideKeyboard()
        // Int.MAX_VALUE shows every item and hides the load more action, e.g. 5 classes give a
        // header plus all 5.
        view.showFilteredResults(section(items, Int.MAX_VALUE))
    }

    fun onClearRecentClicked() {
        lifecycleScope.launch {
            recentSearchInteractor.clearRecentSearches()
            // Redraws the current state so the emptied recent list shows at once; before any
            // state, a blank one is used.
            onSearchStateChanged(state ?: SearchState(null, emptyMap()))
        }
    }

    /** Opens [item] (the become-PRO message for a PRO result without PRO) and logs it as a recent search. */
    fun onItemClicked(item: ExploreSearchListResultItem) {
        view.hideKeyboard()
        // A PRO result for a user with freemium restrictions shows the become-PRO message and is
        // neither tracked, saved nor opened.
        if (item.isPro && userDetails.showFreemiumRestrictions()) {
            view.showBecomePro(BecomeProController.BecomeProMessageType.SEARCH_RESULT)
            return
        }
        analyticsInteractor.trackEvent(AnalyticsEvent.ACTION_EXPLORE_SEARCH_RESULT_CLICKED,
            AnalyticsParameterBuilder().add(AnalyticsParameterEvent.CONTENT_TYPE, item.itemType.analyticsEventType))
        // The save completes before navigation starts.
        lifecycleScope.launch {
            recentSearchInteractor.saveRecentSearch(item)
            open(item)
        }
    }

    private suspend fun open(item: ExploreSearchListResultItem) {
        val activity = navigator.activity
        when (item.itemType) {
            // Classes need two lookups off the main thread, from row id to event id and then to
            // the event; if either gives null, or the item has no local id, nothing opens.
            ResultType.CLASS -> withContext(Dispatchers.IO) {
                item.localId?.let { searchInteractor.findClassEventId(it) }?.let { scheduleRepository.getEvent(it) }
            }?.let { navigator.openScheduleEvent(it) }
            ResultType.ACTIVITY -> activity.startActivityForResult(
                ActivityDetailActivity.createIntent(activity, -1, item.remoteId ?: -1, ActivityFlowConfig(Timestamp.now())), 30)
            // A workout without a local id, like a challenge without a remote id, leaves open
            // without navigating.
            ResultType.WORKOUT -> navigator.openWorkoutEditor(
                WorkoutEditorConstructionParameters(item.localId ?: return, Timestamp.now().millis), false)
            ResultType.CHALLENGE -> navigator.goToShowChallengeOverview(item.remoteId ?: return, false)
            // The video workouts' detail screen is not part of the app yet: it says so.
            ResultType.VIDEO_WORKOUT_CLUB, ResultType.VIDEO_WORKOUT_VOD ->
                dialogFactory.createMessageDialog(R.string.video_workout_screen_unavailable).show()
        }
    }

    /** A diary change made from a result: the diary opens on its day. */
    fun onDiaryModified(data: DiaryModifiedActivitiesData?) {
        data?.let { navigator.openDiaryDay(it.timestamp) }
    }

    fun updateActivity(date: Timestamp, modification: Int, localId: Long?, remoteId: Long?) {
        onDiaryModified(DiaryModifiedActivitiesData(date, modification, localId = localId, remoteId = remoteId))
    }

    suspend fun onActivityBrowserResult(resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK) return
        // Only an OK result with an ActivityBrowserResult extra holding editable data goes on; its
        // diary day falls back to now when the flow config has no timestamp.
        val result = data?.getSerializableExtra(ActivityBrowserActivity.EXTRA_ACTIVITY_BROWSER_RESULT) as ActivityBrowserResult?
        result?.editableData?.let { onActivityDetailResult(it, it.flowConfig.timestamp ?: Timestamp.now()) }
    }

    /** The exercise logged in its detail screen is saved into the diary on [diaryDate]. */
    suspend fun onActivityDetailResult(data: ActivityEditableData, diaryDate: Timestamp) {
        // The activity is saved as a copy stamped with the diary day, the current user, its sets
        // and its duration in seconds, before the diary opens on that day.
        withContext(Dispatchers.IO) {
            activityRepository.save(data.activity.copy(timestamp = diaryDate.millis, userId = userDetails.getUserId(),
                sets = data.sets.toList(), durationSeconds = data.duration.toSeconds()))
        }
        onDiaryModified(DiaryModifiedActivitiesData(diaryDate, 8, 1))
    }

    /**
     * Builds one section: a header titled after the first item's kind, whose load more action
     * shows only when more than size items exist, then at most size items; e.g. 5 items with size
     * 3 give the header with its action and the first 3.
     */
    private fun section(items: List<ExploreSearchListResultItem>, size: Int): List<ListItem> {
        val first = items.first()
        val header = ExploreSearchListHeaderItem(
            recentSearchInteractor.resourceRetriever.getString(first.itemType.nameResId),
            recentSearchInteractor.resourceRetriever.getString(R.string.load_more),
            items.size > size,
            first.headerType,
        )
        return listOf(header) + items.take(size)
    }

    interface View {
        fun close()
        fun getSearchQuery(): String
        fun hideKeyboard()
        fun setSearchHint(query: String)
        fun showBecomePro(messageType: BecomeProController.BecomeProMessageType)
        fun showEmptyState(query: String?)
        fun showFilteredResults(filteredItems: List<ListItem>)
        fun showResults(loadedResults: List<ListItem>)
    }

    private companion object {
        /**
         * Results shown per kind before load more.
         */
        const val SECTION_SIZE = 3
    }
}

/** Logs a tap on "become PRO" in the search and opens the become-PRO page. */
class BecomeProAnalytics @Inject constructor(
    private val analyticsInteractor: FirebaseAnalyticsInteractor,
    private val navigator: Navigator,
) {
    /**
     * The translation is both the tracked content type and the argument of the become-PRO screen.
     */
    fun trackBecomeProClick(translation: String) {
        analyticsInteractor.trackEvent(AnalyticsEvent.ACTION_BECOME_PRO_CLICKED,
            AnalyticsParameterBuilder().add(AnalyticsParameterEvent.CONTENT_TYPE, translation))
        navigator.openBecomeProScreen(translation)
    }
}
