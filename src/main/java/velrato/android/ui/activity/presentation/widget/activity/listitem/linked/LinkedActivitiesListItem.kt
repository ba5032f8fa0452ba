package velrato.android.ui.activity.presentation.widget.activity.listitem.linked

import velrato.android.common.presentation.adapter.ListItem
import velrato.android.ui.activity.presentation.screen.activity.diary.day.model.ActivityDiaryDayItem

/** A row of activities done back to back (a superset). */
interface LinkedActivitiesListItem : ListItem

/** A superset of a training day: its activities, selected together. */
class LinkedActivitiesDiaryDayListItem(val items: List<ActivityDiaryDayItem>) : LinkedActivitiesListItem {
    var isSelected: Boolean = false
}

/** The superset row; a tap on one of its activities. */
class LinkedActivitiesItemViewHolder {
    interface OnItemClickedListener {
        fun onLinkedActivityClicked(item: LinkedActivitiesListItem, position: Int)
    }
}

/** The superset row in select mode; its check box. */
class CanSelectLinkedActivitiesItemViewHolder {
    interface OnCheckBoxChangedListener {
        fun onLinkedActivitySelected(item: LinkedActivitiesListItem, isChecked: Boolean)
    }
}
