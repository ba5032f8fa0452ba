package velrato.android.virtuagym.presentation.screen.challenge.overview.grid

import velrato.android.common.presentation.adapter.ListItem

/** A header over a group of the grid's challenges, as wide as the grid. */
data class ChallengeSubHeaderItem(val id: Int, val title: String) : ListItem
