package velrato.android.ui.activity.presentation.screen.activity.history.view.list

import velrato.android.activity_core.domain.model.activity.Activity

/** One row of the history list: a logged activity. */
class ActivityHistoryListItem(val listActivity: Activity)
