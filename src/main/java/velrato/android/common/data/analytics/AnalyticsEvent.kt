package velrato.android.common.data.analytics

/** The user actions that are logged, by their event name. */
enum class AnalyticsEvent(val eventName: String) {
    /**
     * The eventName strings are what the analytics service receives. Constant names live only in
     * code and may change; changing a string logs the action as a different event.
     */
    ACTION_ACTIVITY_REST_MODIFY("activity_rest_modify"),
    ACTION_ACTIVITY_PERSONAL_NOTE_ADDED("activity_personal_note_added"),
    ACTION_ACTIVITY_DELETE("activity_delete"),
    ACTION_ACTIVITY_DONE("activity_done"),
    ACTION_FILTER_APPLY("filter_apply"),
    ACTION_FILTER_TAP("filter_tap"),
    ACTION_ACTIVITY_ADD_SINGLE("activity_add_single"),
    ACTION_TRAINING_SHARE_IMAGE_CHANGE("training_share_image_change"),
    ACTION_FAB_MENU_CLICKED("fab_menu_clicked"),
    ACTION_APP_RESUME_WITH_NOTIFICATION("app_resume_with_notification"),
    ACTION_APP_CREATE_NOTIFICATION("app_create_notification"),
    ACTION_EXPLORE_SEARCH_CLICKED("explore_search_clicked"),
    ACTION_EXPLORE_SEARCH_RESULT_CLICKED("explore_search_result_clicked"),
    ACTION_BECOME_PRO_CLICKED("become_pro_clicked"),
    ACTION_COMMUNITY_POST("community_post")
}
