/*
 * Checks VideoWorkoutRepository's search, paging and option lists against a Robolectric database.
 * Four videos are saved: three VOD videos in categories 1 and 2, and one club video with no
 * category. They are grouped into one collection ordered 3, 2, 1. The assertions show that filters
 * combine so every condition must match, that results are limited to the content type, and that
 * paging and option lists work per content type.
 */
package velrato.android.features.vod.domain.db

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import velrato.android.common.domain.db.DatabaseHelper
import velrato.android.features.vod.domain.model.VideoWorkout
import velrato.android.features.vod.domain.model.VideoWorkoutCategory
import velrato.android.features.vod.domain.model.VideoWorkoutCollection
import velrato.android.features.vod.domain.model.VideoWorkoutEquipment
import velrato.android.features.vod.domain.model.VideoWorkoutFilter
import velrato.android.features.vod.domain.model.VideoWorkoutIntensity.HIGH
import velrato.android.features.vod.domain.model.VideoWorkoutIntensity.LOW
import velrato.android.features.vod.presentation.screen.overview.model.VideoWorkoutContentType.CLUB_VIDEO
import velrato.android.features.vod.presentation.screen.overview.model.VideoWorkoutContentType.VOD_VIDEO

@RunWith(RobolectricTestRunner::class)
class VideoWorkoutRepositoryTest {

    private val repository = VideoWorkoutRepository(DatabaseHelper(RuntimeEnvironment.getApplication()))

    @Test
    fun theFiltersNarrowTogetherAndPage() {
        // Two VOD categories: 1 is Yoga and 2 is Strength.
        repository.saveCategories(listOf(VideoWorkoutCategory(1, VOD_VIDEO, "Yoga"), VideoWorkoutCategory(2, VOD_VIDEO, "Strength")))
        repository.saveEquipment(listOf(VideoWorkoutEquipment("mat", "Mat"), VideoWorkoutEquipment("kettlebell", "Kettlebell")))
        // In each VideoWorkout, the seventh argument is the category id and the last is the list
        // of equipment keys, as the filters below rely on.
        repository.saveVideoWorkouts(listOf(
            VideoWorkout(1, VOD_VIDEO, "Flow", null, 600, LOW, 1, listOf("mat")),
            VideoWorkout(2, VOD_VIDEO, "Swing", null, 900, HIGH, 2, listOf("kettlebell", "mat")),
            VideoWorkout(3, VOD_VIDEO, "Press", null, 900, HIGH, 2, emptyList()),
            VideoWorkout(4, CLUB_VIDEO, "Club flow", null, 600, LOW, null, listOf("mat"))
        ))
        // The collection lists video ids in the order 3, 2, 1: Press, Swing, Flow.
        repository.saveCollections(listOf(VideoWorkoutCollection(5, VOD_VIDEO, "Picks", listOf(3, 2, 1))))

        fun titles(filter: VideoWorkoutFilter, offset: Int = 0, limit: Int = 10) =
            repository.search(VOD_VIDEO, filter, offset, limit).map { it.title }

        // Category 2 holds Swing and Press; results come back sorted by title, so Press is listed
        // first.
        assertEquals(listOf("Press", "Swing"), titles(VideoWorkoutFilter(categoryIds = listOf(2))))
        // Club flow also uses a mat, but it is a club video, so a VOD search leaves it out.
        assertEquals(listOf("Flow", "Swing"), titles(VideoWorkoutFilter(equipmentKeys = listOf("mat"))))
        // Only Swing is in category 2, is HIGH intensity and uses a mat; Press fails the equipment
        // condition.
        assertEquals(listOf("Swing"), titles(VideoWorkoutFilter(categoryIds = listOf(2), intensities = listOf(HIGH), equipmentKeys = listOf("mat"))))
        // The search sorts by title (Flow, Press, Swing) rather than by collection order, so
        // offset 0 with limit 2 gives Flow and Press.
        assertEquals(listOf("Flow", "Press"), titles(VideoWorkoutFilter(collectionId = 5), offset = 0, limit = 2))
        // Offset 2 leaves only Swing. getCollectionVideos(5, 1, 2) instead skips Press in the
        // stored order 3, 2, 1 and returns Swing, Flow.
        assertEquals(listOf("Swing"), titles(VideoWorkoutFilter(collectionId = 5), offset = 2, limit = 2))
        // a collection's own pages keep its order
        assertEquals(listOf("Swing", "Flow"), repository.getCollectionVideos(5, 1, 2).map { it.title })
        // the options offered are those the content type's videos use
        assertEquals(listOf("Kettlebell", "Mat"), repository.getEquipment(VOD_VIDEO).map { it.name })
        // The only club video uses a mat, so a mat is the only equipment offered for club videos.
        assertEquals(listOf("Mat"), repository.getEquipment(CLUB_VIDEO).map { it.name })
        assertEquals(listOf(LOW, HIGH), repository.getIntensities(VOD_VIDEO))
        // All saved categories are VOD ones, so club videos are offered no categories.
        assertEquals(emptyList<String>(), repository.getCategories(CLUB_VIDEO).map { it.name })
    }
}
