package velrato.android.virtuagym.presentation.screen.workout.browser.overview.model

import velrato.android.virtuagym.presentation.adapter.workoutcompact.model.WorkoutPreviewListItem

/** A collection row of the workout browser at position [index]: its first workouts and whether it has more. */
data class WorkoutCollectionViewModel(
    val index: Int,
    val collectionId: Long,
    val title: String,
    val workoutListItems: List<WorkoutPreviewListItem>,
    val hasMoreWorkouts: Boolean
)
