package velrato.android.virtuagym.presentation.screen.activity.player.presenter

import javax.inject.Inject

/** The player's controls: which activity of the training is in front. */
class ActivityPlayerControlsPresenter @Inject constructor() {

    interface View {
        /** Brings the activity at [index] of the training to the front. */
        fun showActivity(index: Int)
    }

    lateinit var view: View
    var activityLocalIds: List<Long> = emptyList()
    var currentIndex = 0
        private set

    fun onActivitySelected(activityLocalId: Long) {
        val index = activityLocalIds.indexOf(activityLocalId)
        // An id that isn't in the training changes neither the index nor the view.
        if (index < 0) return
        currentIndex = index
        view.showActivity(index)
    }
}
