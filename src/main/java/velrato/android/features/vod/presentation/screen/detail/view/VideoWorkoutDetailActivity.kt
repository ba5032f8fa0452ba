package velrato.android.features.vod.presentation.screen.detail.view

import velrato.android.common.data.unit.Timestamp
import java.io.Serializable

/** The video workout's detail screen; so far only the flow data it hands back when a video workout is planned. */
class VideoWorkoutDetailActivity {

    /**
     * The planned video workout and its day (null: today), in the result extra "extra_flow_data"; a coach
     * plans it for the [selectedUsers] (their user ids).
     */
    class Config(val videoWorkoutId: Long?, val startTimestamp: Timestamp?, val selectedUsers: List<Long> = emptyList()) : Serializable
}
