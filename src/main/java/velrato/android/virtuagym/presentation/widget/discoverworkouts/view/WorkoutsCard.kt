package velrato.android.virtuagym.presentation.widget.discoverworkouts.view

import android.content.Context
import android.util.AttributeSet
import velrato.android.virtuagym.presentation.widget.card.explore.ExploreCard
import velrato.android.virtuagym.pro.base54.R

/** Workouts to discover; in explore mode on the explore tab. */
class WorkoutsCard @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ExploreCard(context, attrs, R.string.explore_workouts_title) {

    // No store of the app holds what this card would offer, so it offers nothing.
    override fun loader(): () -> List<String> = { emptyList() }

    var inExploreMode = false
        private set

    /**
     * This is the only outside way to change inExploreMode, since its setter is private.
     */
    fun setInExploreMode(inExploreMode: Boolean) {
        this.inExploreMode = inExploreMode
    }

    /** The first load, once the explore tab has set the card up. */
    fun onExploreCreate() = presenter.loadData(false)
}
