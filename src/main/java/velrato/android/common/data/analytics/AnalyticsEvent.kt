package velrato.android.common.data.analytics

/** A user action as analytics names it. */
enum class AnalyticsEvent(val eventName: String) {
    ACTION_TRAINING_SHARE_IMAGE_CHANGE("action_training_share_image_change")
}
