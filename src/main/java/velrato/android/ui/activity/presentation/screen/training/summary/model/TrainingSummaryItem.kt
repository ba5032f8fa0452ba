package velrato.android.ui.activity.presentation.screen.training.summary.model

/** One figure of the summary: its value ([title]) and label ([subtitle]); [isSelected]: on the share picture. */
data class TrainingSummaryItem(
    val option: TrainingSummaryOption,
    val title: String,
    val subtitle: String,
    var isSelected: Boolean
)
