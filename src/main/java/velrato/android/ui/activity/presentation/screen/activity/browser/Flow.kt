package velrato.android.ui.activity.presentation.screen.activity.browser

/** The flow through which an activity or class was added to the diary. */
enum class Flow {
    /**
     * This is the only value, so any `when` over Flow has just this branch.
     */
    SCHEDULE
}
