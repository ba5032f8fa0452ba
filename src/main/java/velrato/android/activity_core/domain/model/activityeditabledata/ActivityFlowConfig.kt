package velrato.android.activity_core.domain.model.activityeditabledata

import velrato.android.common.data.unit.Timestamp
import java.io.Serializable

/** How the activity screens were opened: for which day and which notes may be written. */
class ActivityFlowConfig(
    val timestamp: Timestamp? = null,
    val isWorkoutNoteEnabled: Boolean = false,
    val isPersonalNoteEnabled: Boolean = false
) : Serializable
