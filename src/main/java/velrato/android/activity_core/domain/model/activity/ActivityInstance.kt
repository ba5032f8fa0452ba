package velrato.android.activity_core.domain.model.activity

import velrato.android.common.data.unit.Timestamp
import java.io.Serializable

/** One activity planned or logged on a day; [planId] ties the activities of one workout plan together. */
data class ActivityInstance(
    val localId: Long = 0,
    val userId: Long,
    val name: String,
    val timestamp: Timestamp,
    val planId: Long? = null,
    val planName: String? = null,
    val isDone: Boolean = false,
    val order: Int = 0
) : Serializable
