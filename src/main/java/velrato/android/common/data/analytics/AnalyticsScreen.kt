package velrato.android.common.data.analytics

/** A screen as analytics names it. */
enum class AnalyticsScreen(val screenName: String) {
    CMA_SIGNUP_CONNECT("cma_signup_connect")
}
