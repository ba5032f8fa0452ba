package velrato.android.common.data.analytics

/** A screen as analytics names it. */
enum class AnalyticsScreen(val screenName: String) {
    TRAINING_DETAILS("training_details"),
    TRAINING_DETAILS_ONBOARDING("training_details_onboarding"),
    TRAINING_SUMMARY("training_summary")
}
