package scroll

import androidx.core.widget.NestedScrollView
import kotlinx.android.synthetic.main.activity_video_workout_overview.*
import velrato.android.features.vod.presentation.screen.overview.view.VideoWorkoutOverviewActivity

/** Scrolling the collections takes the focus (and keyboard) from the search bar. */
class CollectionScrollListener(private val activity: VideoWorkoutOverviewActivity) : NestedScrollView.OnScrollChangeListener {
    override fun onScrollChange(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        // Only vertical movement clears the focus. Calls where scrollY is unchanged keep it.
        if (scrollY != oldScrollY) activity.search_bar.clearFocus()
    }
}
