package velrato.android.virtuagym.presentation.screen.workout.editor.model

import velrato.android.activity_core.domain.model.plandefinition.PlanDayActivity
import velrato.android.common.presentation.adapter.ListItem
import velrato.android.common.presentation.selection.Selectable
import velrato.android.ui.activity.presentation.widget.activity.listitem.ActivityListItem
import velrato.android.ui.activity.presentation.widget.activity.listitem.linked.LinkedActivitiesListItem

/** An activity row of a workout day. */
class WorkoutEditorActivityItem(val activity: PlanDayActivity, override var selected: Boolean = false) :
    ActivityListItem, ListItem, Selectable {
    override val title: String
        get() = activity.title
    /**
     * Editor rows never show a subtitle.
     */
    override val subtitle: String?
        get() = null
}

/** Linked activities of a workout day, one row. */
class LinkedActivitiesWorkoutEditorListItem(val activityItems: List<WorkoutEditorActivityItem>, override var selected: Boolean = false) :
    LinkedActivitiesListItem, ListItem, Selectable {
    /**
     * One title per linked activity, in the row's order.
     */
    override val activityTitles: List<String>
        get() = activityItems.map { it.title }
}

/** A day tab of the editor; [position] from 0. */
class WorkoutEditorDayItem(val position: Int, val title: String, val selected: Boolean) : ListItem

/** The "+" tab that adds a day. */
class WorkoutEditorAddDayItem : ListItem

/** The workout's image, or (null) the tile that picks one. */
data class WorkoutEditorImageItem(val url: String?)
