package velrato.android.common.data.analytics

import java.io.Serializable

/** What is logged about a notification: its text, kind, where it came from and its campaign (if any). */
class NotificationAnalyticsEvent(
    val content: String,
    val type: String,
    val source: String,
    val campaign: String?
) : Serializable {

    /**
     * The campaign is added only when set, so a null campaign sends no campaign key instead of an
     * empty value.
     */
    fun toAnalyticsParameters(): AnalyticsParameterBuilder = AnalyticsParameterBuilder()
        .add(AnalyticsParameterEvent.NOTIFICATION_CONTENT, content)
        .add(AnalyticsParameterEvent.NOTIFICATION_TYPE, type)
        .add(AnalyticsParameterEvent.NOTIFICATION_SOURCE, source)
        .apply { campaign?.let { add(AnalyticsParameterEvent.NOTIFICATION_CAMPAIGN, it) } }
}
