package velrato.android.ui.activity.presentation.screen.training.summary.model

/** A figure of a finished training that the summary can show and put on the share picture. */
enum class TrainingSummaryOption {
    /**
     * createTrainingSummaryItems adds the items in the order listed here.
     */
    DURATION,
    ACTIVITIES,
    DISTANCE,
    WEIGHT_LIFTED,
    SETS_DONE,
    MUSCLE_OVERVIEW
}
