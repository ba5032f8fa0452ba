package velrato.android.virtuagym.presentation.screen.diary.overview.model

import velrato.android.common.data.unit.Timestamp
import velrato.android.ui.activity.presentation.screen.activity.browser.Flow
import java.io.Serializable

/**
 * Tells the calendar that a screen changed the diary on [timestamp]'s day: what was done
 * ([modificationType]) to which kind of entry ([type]), and which entry (a class: [activityId],
 * [activityName], added through [flow]).
 */
class DiaryModifiedActivitiesData(
    val timestamp: Timestamp,
    val modificationType: Int = 0,
    val type: Int = 0,
    val videoWorkoutId: Long? = null,
    val isRemoved: Boolean = false,
    val localId: Long? = null,
    val remoteId: Long? = null,
    val activityId: String? = null,
    val activityName: String? = null,
    val flow: Flow? = null
) : Serializable
