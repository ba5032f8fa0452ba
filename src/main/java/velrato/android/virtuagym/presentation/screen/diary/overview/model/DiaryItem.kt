package velrato.android.virtuagym.presentation.screen.diary.overview.model

import velrato.android.activity_core.domain.model.activity.ActivityInstance
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.presentation.adapter.ListItem
import java.io.Serializable

/** A diary row: one or more activities of a day that are shown, moved, marked and deleted together. */
abstract class DiaryItem(val activities: List<ActivityInstance>) : ListItem, Serializable {
    abstract val name: String

    val timestamp: Timestamp
        get() = activities.first().timestamp

    val isDone: Boolean
        get() = activities.all { it.isDone }

    val localIds: List<Long>
        get() = activities.map { it.localId }
}

/** A single activity logged or planned on its own. */
class DiaryActivityItem(activity: ActivityInstance) : DiaryItem(listOf(activity)) {
    override val name: String
        get() = activities.first().name
}
