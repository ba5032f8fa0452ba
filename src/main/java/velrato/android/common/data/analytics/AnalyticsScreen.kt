package velrato.android.common.data.analytics

/** The screens reported to analytics; the screen name sent is the lower-case enum name. */
enum class AnalyticsScreen {
    NEO_HEALTH_ONYX_SETTINGS
}
