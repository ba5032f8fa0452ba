/*
 * Defines the video catalogue's models: the workout, its category, equipment and collection, and
 * the filter that narrows a list. The repository stores and reads these models. The overview
 * presenter edits one filter and passes it to search.
 */
package velrato.android.features.vod.domain.model

import androidx.annotation.StringRes
import velrato.android.common.presentation.widget.filterbottomsheet.DurationRange
import velrato.android.features.vod.presentation.screen.overview.model.VideoWorkoutContentType
import velrato.android.virtuagym.pro.base54.R
import java.io.Serializable

/** A video workout as the server hands it on. */
class VideoWorkout(
    val id: Long,
    val contentType: VideoWorkoutContentType,
    val title: String,
    val thumbnailId: String?,
    val durationSeconds: Int,
    val intensity: VideoWorkoutIntensity?,
    val categoryId: Long?,
    val equipmentKeys: List<String> = emptyList()
) : Serializable

/**
 * The declaration order from low to high is what getIntensities sorts by. The names are what the
 * database stores.
 */
enum class VideoWorkoutIntensity(@StringRes val titleResId: Int) {
    LOW(R.string.intensity_low),
    MEDIUM(R.string.intensity_medium),
    HIGH(R.string.intensity_high)
}

/**
 * Stored with its content type, so categories of each library are read separately.
 */
class VideoWorkoutCategory(val id: Long, val contentType: VideoWorkoutContentType, val name: String) : Serializable

/**
 * The key is the equipment's primary key, and it is the value videos link to.
 */
class VideoWorkoutEquipment(val key: String, val name: String) : Serializable

/** A named row of videos, in [videoIds]' order. */
class VideoWorkoutCollection(val id: Long, val contentType: VideoWorkoutContentType, val title: String, val videoIds: List<Long>) : Serializable

/** What the filtered list is narrowed to; an empty filter shows the collections instead. */
class VideoWorkoutFilter(
    var searchQuery: String = "",
    var categoryIds: List<Long> = emptyList(),
    var duration: DurationRange? = null,
    var intensities: List<VideoWorkoutIntensity> = emptyList(),
    var equipmentKeys: List<String> = emptyList(),
    var collectionId: Long? = null
) {
    /**
     * A blank search query counts as empty, as search also ignores it. A collection id alone makes
     * the filter non-empty.
     */
    fun isEmpty(): Boolean = searchQuery.isBlank() && categoryIds.isEmpty() && duration == null &&
        intensities.isEmpty() && equipmentKeys.isEmpty() && collectionId == null
}
