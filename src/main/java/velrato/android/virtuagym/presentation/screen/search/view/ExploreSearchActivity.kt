/*
 * Hosts the explore search screen, wiring the search bar, result list and empty-state view to the
 * injected presenter. The presenter gets this activity as its view in onCreate and then drives it
 * through the View methods, which switch between the empty state and adapter items. Search state
 * updates are observed from onResume, and the presenter's subscriptions are cleared in onPause.
 * Results from launched screens are matched by request code in onActivityResult and passed to the
 * presenter.
 */
package velrato.android.virtuagym.presentation.screen.search.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import velrato.android.activity_core.domain.model.activityeditabledata.ActivityEditableData
import velrato.android.common.data.analytics.AnalyticsScreen
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.extensions.addNavigationBarPadding
import velrato.android.common.extensions.addStatusBarPadding
import velrato.android.common.extensions.gone
import velrato.android.common.extensions.hideKeyboard
import velrato.android.common.extensions.shiftIfNecessary
import velrato.android.common.presentation.adapter.ListItem
import velrato.android.common.presentation.base.BaseActivity
import velrato.android.common.presentation.widget.dialog.becomepro.BecomeProController
import velrato.android.features.vod.presentation.screen.detail.view.VideoWorkoutDetailActivity
import velrato.android.virtuagym.data.injection.Injector
import velrato.android.virtuagym.presentation.base.FitnessBaseActivity
import velrato.android.virtuagym.presentation.screen.diary.overview.model.DiaryModifiedActivitiesData
import velrato.android.virtuagym.presentation.screen.search.presenter.ExploreSearchPresenter
import velrato.android.virtuagym.pro.base54.R
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_explore_search.*
import kotlinx.coroutines.launch

class ExploreSearchActivity : FitnessBaseActivity(), ExploreSearchPresenter.View {

    @Inject
    internal lateinit var presenter: ExploreSearchPresenter

    @Inject
    lateinit var becomeProController: BecomeProController

    lateinit var adapter: ExploreSearchResultAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_explore_search)
        // Injection runs after the layout is set and before presenter or becomeProController are
        // used; touching them earlier would hit an uninitialized lateinit.
        Injector.obtain(this).inject(this)

        setSupportActionBar(toolbar)
        displayCancel(toolbar)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_clear_black_24dp)

        toolbar.addStatusBarPadding()
        list.shiftIfNecessary(toolbar)

        search_bar.requestInputFocus()
        search_bar.setListener(ExploreSearchActivityFieldSearchListener(this))
        // Collection runs in the activity's lifecycleScope, so it is cancelled when the activity
        // is destroyed.
        lifecycleScope.launch { search_bar.observeSearchbar(this@ExploreSearchActivity) }

        no_content.setContentWithAction(R.drawable.ic_no_search_results, getString(R.string.explore_search_empty_state), null) {}
        // The empty state is visible from the start, before any search has produced results.
        no_content.visibility = View.VISIBLE

        setSystemUI(BaseActivity.SystemUiDisplayOptions.WHITE_STATUSBAR_LIGHT_TRANSPARENT_NAV)
        setNavigationBarColor(R.color.white_fifty_percent_alpha, screen_container)

        list.layoutManager = LinearLayoutManager(this)

        list.addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)

                    // Starting a drag on the list dismisses the keyboard; other scroll states are
                    // ignored.
                    when (newState) {
                        RecyclerView.SCROLL_STATE_DRAGGING -> list.hideKeyboard()
                    }
                }
            },
        )

        adapter = ExploreSearchResultAdapter(
            ExploreSearchItemClickHandler(this),
            ExploreSearchClearRecentHandler(this),
            ExploreSearchLoadMoreHandler(this),
        )

        list.adapter = this.adapter
        list.addNavigationBarPadding()

        presenter.view = this
        // A query the search interactor already holds is shown as the search bar hint when the
        // screen opens.
        val currentQuery = presenter.searchInteractor.getCurrentQuery()
        if (currentQuery != null) {
            setSearchHint(currentQuery)
        }
    }

    override fun onResume() {
        super.onResume()

        // This subscribes again on every resume: state changes go to onSearchStateChanged and
        // errors to onSearchError. Screen tracking also fires on each resume, not only the first.
        presenter.searchInteractor.stateUpdates.observe(
            { state -> presenter.onSearchStateChanged(state) },
            { error -> presenter.onSearchError(error) },
        )
        presenter.analyticsInteractor.trackScreen(AnalyticsScreen.EXPLORE_SEARCH)
    }

    override fun onPause() {
        super.onPause()

        presenter.subscriptions.clear()
    }

    override fun hideKeyboard() {
        list.hideKeyboard()
    }

    override fun setSearchHint(query: String) {
        search_bar.setHint(query)
    }

    override fun getSearchQuery(): String {
        return search_bar.getInput()
    }

    override fun showEmptyState(query: String?) {
        // A null or blank query gets the generic prompt; any other query is put into the not-found
        // message. Either way the list is emptied before the empty state is shown.
        if (query == null || query.isBlank()) {
            no_content.setText(R.string.explore_search_empty_state)
        } else {
            val emptyStateInfo = resources.getString(R.string.explore_search_query_not_found, query)
            no_content.setText(emptyStateInfo)
        }
        updateItems(emptyList())
        no_content.visibility = View.VISIBLE
    }

    override fun showFilteredResults(filteredItems: List<ListItem>) {
        no_content.gone()
        updateItems(filteredItems)
    }

    override fun showResults(loadedResults: List<ListItem>) {
        no_content.gone()
        updateItems(loadedResults)
    }

    override fun close() {
        finish()
    }

    fun updateItems(listItems: List<ListItem>) {
        // toList hands the adapter a new list, so later changes to a mutable list the caller
        // passed do not reach the adapter.
        adapter.setItems(listItems.toList())
    }

    override fun showBecomePro(messageType: BecomeProController.BecomeProMessageType) {
        // The listener only records the Become Pro click in analytics, using the message type's
        // translation.
        val listener = object : BecomeProController.Listener {
            override fun onBecomeProClicked(messageType: BecomeProController.BecomeProMessageType) {
                presenter.becomeProAnalytics.trackBecomeProClick(messageType.translation)
            }
        }
        becomeProController.showBecomeProMessage(messageType, listener)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // For a diary result, a change that is not a removal and falls on today is applied in
            // place through updateActivity. Everything else, including a missing extra (null),
            // goes to onDiaryModified.
            22 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val activityModifiedData =
                        data.getSerializableExtra("extra_diary_modified_data") as DiaryModifiedActivitiesData?
                    if (activityModifiedData != null &&
                        !activityModifiedData.isRemoved &&
                        activityModifiedData.timestamp.isSameDay(Timestamp.now())
                    ) {
                        presenter.updateActivity(
                            activityModifiedData.timestamp,
                            activityModifiedData.modificationType,
                            activityModifiedData.localId,
                            activityModifiedData.remoteId,
                        )
                    } else {
                        presenter.onDiaryModified(activityModifiedData)
                    }
                }
            }

            36 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val videoWorkoutConfig = data.getSerializableExtra("extra_flow_data") as VideoWorkoutDetailActivity.Config
                    // A config without a start timestamp is recorded at the current time.
                    val timestamp = videoWorkoutConfig.startTimestamp ?: Timestamp.now()
                    val addedVideoWorkout = DiaryModifiedActivitiesData(
                        timestamp = timestamp,
                        modificationType = 7,
                        type = 1,
                        videoWorkoutId = videoWorkoutConfig.videoWorkoutId,
                    )
                    // The finished video workout is reported as a diary change built from its id
                    // and timestamp.
                    presenter.onDiaryModified(addedVideoWorkout)
                }
            }

            31 -> {
                // This result is passed on whatever its result code or data; the presenter's
                // suspend handler decides what to do with it.
                presenter.lifecycleScope.launch {
                    presenter.onActivityBrowserResult(resultCode, data)
                }
            }

            30 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val editActivityData =
                        data.getSerializableExtra("extra_editable_data") as ActivityEditableData
                    // The diary date comes from the edited activity's own timestamp in
                    // milliseconds, not from the current time.
                    val diaryDate = Timestamp.fromMillis(editActivityData.activity.timestamp)
                    presenter.lifecycleScope.launch {
                        presenter.onActivityDetailResult(editActivityData, diaryDate)
                    }
                }
            }
        }
        // super runs for every request code, whether it was handled here or not.
        super.onActivityResult(requestCode, resultCode, data)
    }

    companion object
}
