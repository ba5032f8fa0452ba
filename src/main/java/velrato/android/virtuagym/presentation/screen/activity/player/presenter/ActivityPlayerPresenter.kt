package velrato.android.virtuagym.presentation.screen.activity.player.presenter

import velrato.android.activity_core.domain.db.activity.ActivityRepository
import velrato.android.activity_core.domain.model.activityeditabledata.ActivityEditableData
import velrato.android.activity_core.domain.model.activityeditabledata.ActivityFlowConfig
import velrato.android.activity_core.domain.model.activityinfo.ActivityInfo
import velrato.android.ui.activity.presentation.screen.activity.detail.model.ActivityDetailInteractor
import javax.inject.Inject

/**
 * The activity player: pages through the activities of a training. The activity in front is
 * checked off once its data is shown; the last one checked off ends the training.
 */
class ActivityPlayerPresenter @Inject constructor(
    private val activityDetailInteractor: ActivityDetailInteractor,
    private val activityRepository: ActivityRepository,
    val controlsPresenter: ActivityPlayerControlsPresenter
) {

    interface View : ActivityPlayerControlsPresenter.View {
        fun showActivities(activityInfos: List<ActivityInfo>, flowConfig: ActivityFlowConfig)
        fun setCheckMarkClickable(isClickable: Boolean)
        fun playActivity(activityInfo: ActivityInfo)
        /** Celebrates the checked-off activity, then calls [onActivityCheckedOff]. */
        fun playSparkles()
        fun finishTraining()
    }

    private lateinit var view: View
    private var currentResult: ActivityDetailInteractor.Result? = null

    /** Activities no longer in the database are left out. */
    fun onViewCreated(view: View, activityLocalIds: List<Long>, flowConfig: ActivityFlowConfig) {
        this.view = view
        // Page indexes follow this loaded list, so they differ from the positions in
        // activityLocalIds once an activity is left out.
        val activityInfos = activityLocalIds.mapNotNull { activityDetailInteractor.load(it, -1, flowConfig)?.activityInfo }
        controlsPresenter.view = view
        // Every loaded info must carry its activity, or this throws.
        controlsPresenter.activityLocalIds = activityInfos.map { it.activity!!.localId }
        view.showActivities(activityInfos, flowConfig)
        // An empty training selects nothing, so no page comes to the front and nothing can be
        // checked off.
        controlsPresenter.activityLocalIds.firstOrNull()?.let { controlsPresenter.onActivitySelected(it) }
    }

    /** The page in front has loaded: it plays, and it may be checked off. */
    fun onSelectedActivityDataLoaded(result: ActivityDetailInteractor.Result) {
        currentResult = result
        view.playActivity(result.activityInfo)
        // showActivity turns the check mark off, so it comes back only once the new page's data
        // has loaded.
        view.setCheckMarkClickable(true)
    }

    fun onPageSelected(index: Int) {
        // A page that came to the front through onActivitySelected is already current, so it isn't
        // selected a second time.
        if (index != controlsPresenter.currentIndex) controlsPresenter.onActivitySelected(controlsPresenter.activityLocalIds[index])
    }

    /** The editor's result for the page in front is kept in the training. */
    fun onActivityEdited(activityEditableData: ActivityEditableData) {
        activityDetailInteractor.updateActivity(activityEditableData)
    }

    fun onCheckMarkClicked() {
        // Only the result of the page in front counts.
        val activity = currentResult?.activityEditableData?.activity
            ?.takeIf { it.localId == controlsPresenter.activityLocalIds[controlsPresenter.currentIndex] } ?: return
        // The check mark is turned off right after, so the activity can't be marked done twice.
        activityRepository.setDone(listOf(activity.guid), true)
        view.setCheckMarkClickable(false)
        view.playSparkles()
    }

    fun onActivityCheckedOff() {
        val ids = controlsPresenter.activityLocalIds
        val next = controlsPresenter.currentIndex + 1
        // With 3 activities, checking off index 0 moves to index 1, and checking off index 2 ends
        // the training. The earlier pages need not have been checked off.
        if (next < ids.size) controlsPresenter.onActivitySelected(ids[next]) else view.finishTraining()
    }
}
