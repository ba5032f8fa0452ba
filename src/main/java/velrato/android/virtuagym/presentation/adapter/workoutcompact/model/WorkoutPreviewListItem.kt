package velrato.android.virtuagym.presentation.adapter.workoutcompact.model

import velrato.android.common.presentation.adapter.ListItem

/** A workout as a list row or tile: the workout's local [id], its name and a line about its days and level. */
data class WorkoutPreviewListItem(val id: Long, val name: String, val subtitle: String) : ListItem
