package velrato.android.common.data.analytics

/** The screens whose views are logged, by their screen name. */
enum class AnalyticsScreen(val screenName: String) {
    ACTIVITY_EDITOR("activity_editor"),
    CMA_SIGNUP_CONNECT("cma_signup_connect"),
    INTAKE_WEIGHT("intake_weight"),
    NEO_HEALTH_ONYX_SETTINGS("neo_health_onyx_settings"),
    VIDEO_ON_DEMAND_OVERVIEW("video_on_demand_overview"),
    CLUB_VIDEO_OVERVIEW("club_video_overview"),
    TRAINING_DETAILS("training_details"),
    TRAINING_DETAILS_ONBOARDING("training_details_onboarding"),
    TRAINING_SUMMARY("training_summary")
}
