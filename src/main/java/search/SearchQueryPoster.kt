package search

import kotlinx.android.synthetic.main.activity_video_workout_overview.*
import velrato.android.features.vod.presentation.screen.overview.view.VideoWorkoutOverviewActivity

/** Puts a query into the screen's search bar, which then searches for it. */
class SearchQueryPoster(private val activity: VideoWorkoutOverviewActivity, private val query: String) : Runnable {
    /**
     * This changes a view, so it must run on the main thread.
     */
    override fun run() = activity.search_bar.setText(query)
}
