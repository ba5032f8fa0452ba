package velrato.android.common.data.analytics

/** The parameter keys that go with logged screens and events. */
enum class AnalyticsParameterEvent(val key: String) {
    /**
     * These key strings are the parameter names the service receives; changing one splits that
     * parameter under two names.
     */
    CONTENT_ID("content_id"),
    CONTENT_NAME("content_name"),
    CONTENT_TYPE("content_type"),
    SEARCH_QUERY("search_query"),
    FILTER("filter"),
    VIEW_MODE("view_mode"),
    FILTER_NAME("filter_name"),
    SOURCE("source"),
    METHOD("method"),
    NOTIFICATION_CONTENT("notification_content"),
    NOTIFICATION_TYPE("notification_type"),
    NOTIFICATION_SOURCE("notification_source"),
    NOTIFICATION_CAMPAIGN("notification_campaign")
}
