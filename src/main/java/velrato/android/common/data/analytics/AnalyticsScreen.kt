package velrato.android.common.data.analytics

/** The screens whose views are logged, by their screen name. */
enum class AnalyticsScreen(val screenName: String) {
    ACTIVITY_EDITOR("activity_editor"),
    NEO_HEALTH_ONYX_SETTINGS("neo_health_onyx_settings")
}
