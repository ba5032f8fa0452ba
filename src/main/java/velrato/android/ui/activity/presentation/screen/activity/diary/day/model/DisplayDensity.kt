package velrato.android.ui.activity.presentation.screen.activity.diary.day.model

/** How much a row of the training's activity list shows. */
enum class DisplayDensity(val technicalName: String) {
    /** Title and the full set details. */
    COMFORTABLE("comfortable"),

    /** Title and the number of sets only. */
    COMPACT("compact")
}
