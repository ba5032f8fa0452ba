package velrato.android.common.data.analytics

/** The screens whose views are logged, by their screen name. */
enum class AnalyticsScreen(val screenName: String) {
    ACTIVITY_EDITOR("activity_editor"),
    ACTIVITY_DETAIL("activity_detail"),
    ACTIVITY_HISTORY("activity_history"),
    ACTIVITY_INSTRUCTIONS("activity_instructions"),
    CMA_SIGNUP_CONNECT("cma_signup_connect"),
    INTAKE_WEIGHT("intake_weight"),
    NEO_HEALTH_ONYX_SETTINGS("neo_health_onyx_settings"),
    VIDEO_ON_DEMAND_OVERVIEW("video_on_demand_overview"),
    CLUB_VIDEO_OVERVIEW("club_video_overview"),
    TRAINING_DETAILS("training_details"),
    TRAINING_DETAILS_ONBOARDING("training_details_onboarding"),
    TRAINING_SUMMARY("training_summary"),
    HOME("home"),
    ACTIVITY_PLAYER("activity_player"),
    EXPLORE("explore"),
    SCHEDULE_OVERVIEW("schedule_overview"),
    WORKOUT_OVERVIEW("workout_overview"),
    WORKOUT_HISTORY("workout_history"),
    ACTIVITY_LIBRARY("activity_library"),
    PROGRESS_OVERVIEW("progress_overview"),
    FOOD_APP("food_app"),
    QR_SCANNER("qr_scanner"),
    HEART_RATE_MEASURE("heart_rate_measure"),
    CHALLENGE_OVERVIEW("challenge_overview"),
    VIDEO_WORKOUT_OVERVIEW("video_workout_overview"),
    CLIENT_PRO_DETAIL("client_pro_detail"),
    CLIENT_CREDIT_DETAIL("client_credit_detail"),
    COMPOSE_POST("compose_post"),
    HABITS_SETTINGS_DETAIL("habits_settings_detail")
}
