package velrato.android.activity_core.domain.model.activityinstruction

import java.io.Serializable

/** One step of an exercise's instructions. */
data class ActivityInstruction(val text: String) : Serializable
