package velrato.android.ui.activity.presentation.screen.activity.browser.model

import velrato.android.ui.activity.presentation.widget.activity.listitem.ActivityListItem

/** An exercise of the library as the browser lists it; [activityId] is its definition's id. */
class ActivityBrowserItem(
    val activityId: Long,
    override val title: String,
    override val subtitle: String?,
    override var selected: Boolean = false
) : ActivityListItem
