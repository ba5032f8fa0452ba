package velrato.android.virtuagym.presentation.widget.explore.vod.view

import android.content.Context
import android.util.AttributeSet
import velrato.android.virtuagym.presentation.widget.card.explore.ExploreCard
import velrato.android.virtuagym.pro.base54.R

/** The explore tab's video workouts (on demand, or the club's own). */
class VideoWorkoutExploreWidget @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ExploreCard(context, attrs, R.string.explore_video_workouts_title) {

    // No store of the app holds video workouts, so the widget offers nothing.
    override fun loader(): () -> List<String> = { emptyList() }
}
