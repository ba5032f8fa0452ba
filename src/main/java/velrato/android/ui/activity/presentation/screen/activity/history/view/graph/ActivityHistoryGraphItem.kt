package velrato.android.ui.activity.presentation.screen.activity.history.view.graph

import velrato.android.activity_core.domain.model.activity.Activity

/** One card of the history graph: a logged activity. */
class ActivityHistoryGraphItem(val graphActivity: Activity)
