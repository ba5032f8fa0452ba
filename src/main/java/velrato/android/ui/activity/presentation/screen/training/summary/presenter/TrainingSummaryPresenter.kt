/*
 * Loads the finished session's activities together with their definitions, derives the summary
 * figures and muscle groups once, and hands them to the view. Control then splits. When the
 * animation is skipped, the share options appear at once. Otherwise the completion animation plays
 * and the share options wait for onShareResultsClicked. options and muscleGroupItems are set only
 * in onViewCreated.
 */
package velrato.android.ui.activity.presentation.screen.training.summary.presenter

import android.graphics.Bitmap
import velrato.android.activity_core.domain.db.activity.ActivityRepository
import velrato.android.activity_core.domain.db.activitydefinition.ActivityDefinitionRepository
import velrato.android.activity_core.domain.model.activityinfo.ActivityInfo
import velrato.android.common.data.analytics.AnalyticsScreen
import velrato.android.common.data.analytics.FirebaseAnalyticsInteractor
import velrato.android.common.domain.UserDetails
import velrato.android.ui.activity.presentation.screen.training.summary.model.TrainingSummaryItem
import velrato.android.ui.activity.presentation.screen.training.summary.model.TrainingSummaryOptionsInteractor
import velrato.android.ui.activity.presentation.widget.activityusedmusclegroups.model.MuscleGroupItem
import javax.inject.Inject

/**
 * The summary of a finished training session: the celebration with its figures, then the share
 * picture with the figures the user picks.
 */
class TrainingSummaryPresenter @Inject constructor(
    val analyticsInteractor: FirebaseAnalyticsInteractor,
    private val activityRepository: ActivityRepository,
    private val activityDefinitionRepository: ActivityDefinitionRepository,
    private val trainingSummaryOptionsInteractor: TrainingSummaryOptionsInteractor,
    private val userDetails: UserDetails
) {

    /**
     * Assigned in onViewCreated, which must run before onShareResultsClicked or onShareClicked.
     */
    lateinit var view: View

    /** The figures of the session; the selected ones go on the share picture. */
    var options: List<TrainingSummaryItem> = emptyList()
        private set

    /** The muscle groups the session's exercises worked, primary ones first. */
    var muscleGroupItems: List<MuscleGroupItem> = emptyList()
        private set

    fun onViewCreated(view: View) {
        this.view = view
        // Activities whose definition is not found are dropped, so they count toward no figure, no
        // kcal total and no muscle group.
        val activityInfos = activityRepository.findBySessionGuid(view.sessionGuid).mapNotNull { activity ->
            activityDefinitionRepository.findById(activity.definitionId)?.let { ActivityInfo(activity, it) }
        }
        options = trainingSummaryOptionsInteractor.createTrainingSummaryItems(activityInfos)
        muscleGroupItems = createMuscleGroupItems(activityInfos)

        view.setKcalBurned(activityInfos.sumOf { it.activity?.kcal ?: 0 })
        view.showInfoCards(activityInfos)
        view.showMuscleMap()
        if (view.imageId.isNotEmpty()) {
            view.loadImage(view.imageId)
        }
        userDetails.getClubLogoUrl()?.let { view.loadClubLogo(it) }

        // Skipping the animation hides the finished text and the share button and shows the
        // figures without animation. Otherwise the button stays up until onShareResultsClicked
        // hides it and animates the figures in.
        if (view.isSkipAnimation) {
            view.hideWorkoutFinishedText()
            view.hideShareResultsButton()
            showShareOptions(animated = false)
        } else {
            view.playCompletionAnimation()
            view.showShareResultsButton()
        }
    }

    fun onShareResultsClicked() {
        view.hideShareResultsButton()
        showShareOptions(animated = true)
    }

    fun onShareClicked() {
        view.shareImage()
    }

    /**
     * The on-screen figures and the share picture's rows are given the same item objects, whose
     * isSelected is mutable.
     */
    private fun showShareOptions(animated: Boolean) {
        view.showSummaryItems(options, animated)
        view.showImageRows(options)
    }

    private fun createMuscleGroupItems(activityInfos: List<ActivityInfo>): List<MuscleGroupItem> {
        // Splits each comma-separated muscle field, trims each name, then drops blanks and
        // repeats. For example, "Chest, Triceps" and "Chest" give [Chest, Triceps]; a null field
        // adds nothing.
        fun names(muscles: (ActivityInfo) -> String?) = activityInfos
            .flatMap { muscles(it).orEmpty().split(',') }
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .distinct()
        val primary = names { it.definition.primaryMuscles }
        // A muscle that is primary in any exercise is removed from the secondary list. Each name
        // therefore appears once, flagged primary if any exercise lists it as primary.
        val secondary = names { it.definition.secondaryMuscles } - primary.toSet()
        return primary.map { MuscleGroupItem(it, true) } + secondary.map { MuscleGroupItem(it, false) }
    }

    interface View {
        val sessionGuid: String
        val imageId: String
        val isSkipAnimation: Boolean
        val sourceScreen: AnalyticsScreen
        fun hideWorkoutFinishedText()
        fun playCompletionAnimation()
        fun setKcalBurned(kcal: Int)
        fun showShareResultsButton()
        fun hideShareResultsButton()
        fun loadClubLogo(imageUrl: String)
        fun showMuscleMap()
        fun showInfoCards(activityInfos: List<ActivityInfo>)
        fun showSummaryItems(items: List<TrainingSummaryItem>, animated: Boolean)
        fun showImageRows(items: List<TrainingSummaryItem>)
        fun shareImage()
        fun showCustomizeOptions()
        fun loadImage(imageId: String)
        fun setImage(bitmap: Bitmap)
        fun startCamera()
        fun startGallery()
        fun showImagePickDialog()
    }
}
