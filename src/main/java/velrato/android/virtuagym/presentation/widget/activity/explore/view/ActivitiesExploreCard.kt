package velrato.android.virtuagym.presentation.widget.activity.explore.view

import android.content.Context
import android.util.AttributeSet
import velrato.android.virtuagym.presentation.widget.card.explore.ExploreCard
import velrato.android.virtuagym.pro.base54.R

/** The explore tab's exercises. */
class ActivitiesExploreCard @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ExploreCard(context, attrs, R.string.explore_activities_title) {

    // No store of the app holds what this card would offer, so it offers nothing.
    override fun loader(): () -> List<String> = { emptyList() }
}
