package velrato.android.ui.activity.presentation.screen.activity.history.view.list

import velrato.android.activity_core.domain.model.activity.Activity
import velrato.android.ui.activity.presentation.widget.history.ActivityHistoryWidget

/** The history list of a cardio exercise: the duration and distance of each activity. */
class ActivityHistoryListAdapterCardio : ActivityHistoryListAdapter() {
    /**
     * The row text is the widget's cardio summary, so both show the same thing.
     */
    override fun details(activity: Activity) = ActivityHistoryWidget.cardioSummary(activity)
}
