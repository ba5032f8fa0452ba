package velrato.android.virtuagym.presentation.screen.diary.overview.model

import velrato.android.activity_core.domain.model.activity.Activity
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.presentation.adapter.ListItem
import java.io.Serializable

/** A diary row: one or more activities of a day that are shown, moved, marked and deleted together. */
abstract class DiaryItem(val activities: List<Activity>) : ListItem, Serializable {
    abstract val name: String

    /**
     * Throws NoSuchElementException when the list is empty, like name in the subclasses, so every
     * item needs at least one activity.
     */
    val timestamp: Timestamp
        get() = Timestamp(activities.first().timestamp)

    /**
     * An empty list would count as done, since all() holds on no elements.
     */
    val isDone: Boolean
        get() = activities.all { it.isDone }

    val guids: List<String>
        get() = activities.map { it.guid }
}

/** A single activity logged or planned on its own. */
class DiaryActivityItem(activity: Activity) : DiaryItem(listOf(activity)) {
    override val name: String
        get() = activities.first().title
}
