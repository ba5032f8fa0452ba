package velrato.android.common.data.analytics

/** The key of a parameter sent along with a screen view or an event. */
enum class AnalyticsParameterEvent(val key: String) {
    SOURCE("source")
}
