/*
 * Holds the editor's in-memory model: a map from day index to that day's activities in order, plus
 * the index of the day on show. load fills the map from storage. buildItems turns the shown day
 * into list rows, merging consecutive activities of one link group into a single row. setDay and
 * removeDay renumber day and order on the activities they write, so the caller can save them back.
 */
package velrato.android.virtuagym.presentation.screen.workout.editor.model

import velrato.android.activity_core.domain.model.plandefinition.PlanDayActivity
import velrato.android.common.presentation.adapter.ListItem
import javax.inject.Inject

/** The workout's days (from 0) with their activities in order, the shown day and its rows. */
class WorkoutEditorDayItemsInteractor @Inject constructor() {

    /**
     * A linked map keeps keys in insertion order. Keys stay 0 to dayCount - 1, because addDay
     * appends at dayCount and removeDay drops the last key.
     */
    val daysWithActivitiesMap = linkedMapOf<Int, List<PlanDayActivity>>()
    /**
     * Read by dayActivities and buildItems. The presenter sets it before redrawing.
     */
    var dayPosition = 0

    /** The shown day's rows: activities, linked ones joined into one row. */
    val activityItems = mutableListOf<ListItem>()

    val dayCount: Int
        get() = daysWithActivitiesMap.size

    val dayActivities: List<PlanDayActivity>
        get() = daysWithActivitiesMap[dayPosition] ?: emptyList()

    fun load(dayCount: Int, activities: List<PlanDayActivity>) {
        daysWithActivitiesMap.clear()
        // The day count is whichever is larger: the stored count, or the highest day used plus
        // one. For example, a count of 2 with an activity on day 4 gives 5 days, with days 2 and 3
        // empty.
        val days = maxOf(dayCount, (activities.maxOfOrNull { it.day } ?: 0) + 1)
        // filter keeps the input order. Activities are not sorted by their order field here.
        for (day in 0 until days) daysWithActivitiesMap[day] = activities.filter { it.day == day }
    }

    /** Rebuilds [activityItems] from the shown day's activities. */
    fun buildItems(): List<ListItem> {
        activityItems.clear()
        var linked = mutableListOf<WorkoutEditorActivityItem>()
        // Closes the current run of linked activities as one row, then starts a new, empty run.
        fun flush() {
            if (linked.isNotEmpty()) activityItems += LinkedActivitiesWorkoutEditorListItem(linked)
            linked = mutableListOf()
        }
        dayActivities.forEach { activity ->
            if (activity.linkGroup == null) {
                flush()
                activityItems += WorkoutEditorActivityItem(activity)
            } else {
                // A different group starts a new row. For example, groups 5, 5, 8 give rows [5, 5]
                // and [8]. The sequence 5, unlinked, 5 gives two separate linked rows.
                if (linked.isNotEmpty() && linked.first().activity.linkGroup != activity.linkGroup) flush()
                linked += WorkoutEditorActivityItem(activity)
            }
        }
        flush()
        return activityItems
    }

    /** Takes the rows' order as the shown day's activity order. */
    fun updateOrderOfDayActivities() {
        // Only meaningful while activityItems still holds the shown day's rows. Orders are
        // renumbered from 0 in row order.
        daysWithActivitiesMap[dayPosition] = activitiesOf(activityItems).mapIndexed { index, activity -> activity.copy(order = index) }
    }

    fun setDay(day: Int, activities: List<PlanDayActivity>) {
        // Stamps the day and orders 0, 1, 2 and so on onto every activity it stores.
        daysWithActivitiesMap[day] = activities.mapIndexed { index, activity -> activity.copy(day = day, order = index) }
    }

    fun addDay() {
        daysWithActivitiesMap[dayCount] = emptyList()
    }

    /** Drops [day]; the later days move up one. Returns the activities that changed day. */
    fun removeDay(day: Int): List<PlanDayActivity> {
        val moved = mutableListOf<PlanDayActivity>()
        // Example with 4 days, removing day 1: day 1 takes old day 2's activities, day 2 takes old
        // day 3's, then key 3 is dropped. Removing the last day skips the loop and moves nothing.
        for (d in day until dayCount - 1) {
            setDay(d, daysWithActivitiesMap[d + 1]!!)
            moved += daysWithActivitiesMap[d]!!
        }
        daysWithActivitiesMap.remove(dayCount - 1)
        return moved
    }

    /**
     * Items of any other type contribute nothing.
     */
    fun activitiesOf(items: List<Any>): List<PlanDayActivity> = items.flatMap {
        when (it) {
            is WorkoutEditorActivityItem -> listOf(it.activity)
            is LinkedActivitiesWorkoutEditorListItem -> it.activityItems.map { item -> item.activity }
            else -> emptyList()
        }
    }
}
