package velrato.android.virtuagym.presentation.screen.challenge.overview.model

import velrato.android.common.presentation.adapter.ListItem
import velrato.android.virtuagym.domain.model.challenge.Challenge

/** A challenge's cell in the overview grid. */
data class ChallengeItem(val challenge: Challenge) : ListItem
