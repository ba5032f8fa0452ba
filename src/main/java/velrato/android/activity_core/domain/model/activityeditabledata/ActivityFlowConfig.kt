package velrato.android.activity_core.domain.model.activityeditabledata

import velrato.android.common.data.unit.Timestamp
import velrato.android.common.domain.model.user.UserWeight
import java.io.Serializable

/**
 * How the activity screens were opened: for which day and which notes may be written; [isBeingEdited]
 * while an activity is being logged in a running workout, where [dataState] 0 means nothing was logged yet.
 * [fabEnabled]: the picked activities are confirmed with the floating button too; [requiresUserSelection]:
 * the users to add for ([userWeights]) are picked before the picked activities are confirmed.
 * With [shouldOverrideVideo] a tap on the video goes to the screen instead of the video.
 */
class ActivityFlowConfig(
    var timestamp: Timestamp? = null,
    val isWorkoutNoteEnabled: Boolean = false,
    val isPersonalNoteEnabled: Boolean = false,
    val isBeingEdited: Boolean = false,
    val dataState: Int = 0,
    val fabEnabled: Boolean = false,
    val requiresUserSelection: Boolean = false,
    var userWeights: List<UserWeight> = emptyList(),
    val shouldOverrideVideo: Boolean = false
) : Serializable
