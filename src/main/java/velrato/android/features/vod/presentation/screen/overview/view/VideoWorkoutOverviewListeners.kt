/*
 * Passes the overview screen's widget callbacks on to its presenter. Search text and page requests
 * go straight to presenter methods, a tap on a workout in the filtered list goes to
 * onWorkoutClicked, and dragging the filtered list clears the search bar's focus. Each listener
 * holds only the activity and reads activity.presenter at call time, so the presenter must be set
 * before the first callback arrives.
 */
package velrato.android.features.vod.presentation.screen.overview.view

import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.activity_video_workout_overview.*
import velrato.android.common.presentation.widget.recyclerview.pagination.RecyclerViewPaginationHandler
import velrato.android.common.presentation.widget.search.FixedSearchBar
import velrato.android.features.vod.presentation.screen.overview.model.VideoWorkoutListItem

/** Each query typed into the search bar narrows the list. */
class SearchBarListener(private val activity: VideoWorkoutOverviewActivity) : FixedSearchBar.Listener {
    override fun onSearchQueryChanged(query: String) = activity.presenter.onSearchQueryChanged(query)
}

/** The filtered list's next page. */
class PaginationListener(private val activity: VideoWorkoutOverviewActivity) : RecyclerViewPaginationHandler.OnPaginationListener {
    override fun onPageRequested(page: Int) = activity.presenter.onLoadNextPage(page)
}

/** Dragging the filtered list takes the focus (and keyboard) from the search bar. */
class FilteredListScrollListener(private val activity: VideoWorkoutOverviewActivity) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        // Reacts only when a drag starts, not while the list settles or flings, so focus is
        // cleared once per gesture.
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) activity.search_bar.clearFocus()
    }
}

class FilteredListItemListener(private val activity: VideoWorkoutOverviewActivity) : VideoWorkoutAdapter.Listener {
    override fun onWorkoutClicked(workout: VideoWorkoutListItem) = activity.presenter.onWorkoutClicked(workout)
}
