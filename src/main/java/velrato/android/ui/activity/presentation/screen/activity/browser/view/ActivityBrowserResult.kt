package velrato.android.ui.activity.presentation.screen.activity.browser.view

import velrato.android.activity_core.domain.model.activityeditabledata.ActivityEditableData
import velrato.android.activity_core.domain.model.activityeditabledata.ActivityFlowConfig
import velrato.android.common.data.analytics.AnalyticsEvent
import velrato.android.common.data.analytics.AnalyticsParameterBuilder
import java.io.Serializable

/**
 * What the activity browser hands back: one activity with its logged data (after its preview) and the
 * event the caller logs for adding it, or the [selection] of picked activities.
 */
class ActivityBrowserResult(
    val editableData: ActivityEditableData? = null,
    val addActionEvent: AddActionEvent? = null,
    val selection: Selection? = null
) : Serializable {

    /** One activity with its data, or several picked ones. */
    enum class Type { SINGLE_ACTIVITY, MULTI_SELECT }

    /**
     * The type depends on selection alone, so a result with neither selection nor editableData
     * still counts as SINGLE_ACTIVITY.
     */
    fun getType(): Type = if (selection != null) Type.MULTI_SELECT else Type.SINGLE_ACTIVITY

    /**
     * For the result to serialize, AnalyticsEvent and AnalyticsParameterBuilder must serialize
     * too.
     */
    class AddActionEvent(val eventName: AnalyticsEvent, val parameters: AnalyticsParameterBuilder) : Serializable

    /** The picked activities' definition ids, to be added as [flowConfig] says. */
    class Selection(val flowConfig: ActivityFlowConfig, val selectedActivityIds: List<Long>) : Serializable
}
