package velrato.android.common.data.analytics

/** The parameter keys that go with logged screens and events. */
enum class AnalyticsParameterEvent(val key: String) {
    CONTENT_ID("content_id"),
    VIEW_MODE("view_mode"),
    FILTER_NAME("filter_name"),
    SOURCE("source")
}
