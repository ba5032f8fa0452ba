package velrato.android.features.vod.presentation.screen.overview.model

import java.io.Serializable

/** A video workout as the lists show it. */
data class VideoWorkoutListItem(val id: Long, val title: String, val thumbnailId: String?, val durationSeconds: Int) : Serializable
