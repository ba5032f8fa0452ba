package velrato.android.ui.activity.presentation.screen.activity.diary.day.model

import androidx.annotation.DrawableRes
import velrato.android.activity_core.domain.model.activity.Activity
import velrato.android.activity_core.domain.model.activityeditabledata.ActivityEditableData
import velrato.android.common.presentation.adapter.ListItem
import velrato.android.ui.activity.presentation.widget.activity.listitem.ActivityListItem

/** One activity row of a training day; [activity] is the planned or logged activity behind it (none for a sample row). */
class ActivityDiaryDayItem(
    override val title: String,
    override val subtitle: String,
    val imageUrl: String,
    @DrawableRes val placeholderResource: Int,
    val activity: Activity? = null
) : ActivityListItem, ListItem {

    /** The activity's values as the editor takes them. */
    lateinit var editableData: ActivityEditableData

    /**
     * False for a sample row without an activity as well as for one not yet done.
     */
    val isDone: Boolean
        get() = activity?.isDone == true

    var isSelected: Boolean = false

    /** Part of a superset (activities done back to back), which cannot be removed from future plan days one by one. */
    var isInSuperset: Boolean = false

    /**
     * Mirrors isSelected, which the adapter resets for every row when the action mode is cleared.
     */
    override val selected: Boolean
        get() = isSelected

    /**
     * Only rows backed by an activity can be marked done; sample rows cannot.
     */
    fun canMarkAsDone(): Boolean = activity != null

    /** How a training's list is being worked on: plain, picking activities, or moving them. */
    enum class ActionMode { DEFAULT, SELECT, REORDER }
}
