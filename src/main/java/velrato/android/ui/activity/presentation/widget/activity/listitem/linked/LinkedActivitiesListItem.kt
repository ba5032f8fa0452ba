package velrato.android.ui.activity.presentation.widget.activity.listitem.linked

import velrato.android.ui.activity.presentation.screen.activity.diary.day.model.ActivityDiaryDayItem

/** A superset of a training day: its activities, selected together. */
class LinkedActivitiesDiaryDayListItem(val items: List<ActivityDiaryDayItem>) : LinkedActivitiesListItem {
    /**
     * Backs selected. The row's check box only reports taps, so this value changes only when it is
     * set from outside.
     */
    var isSelected: Boolean = false

    override val activityTitles: List<String>
        get() = items.map { it.title }

    override val selected: Boolean
        get() = isSelected
}
