package velrato.android.virtuagym.presentation.screen.challenge.overview.view

import velrato.android.virtuagym.domain.model.challenge.Challenge

/** Taps and long presses on the overview's challenges. */
interface ChallengeOverviewChallengeItemClickListener {
    /**
     * The position is the adapter position when the cell is tapped.
     */
    fun onChallengeSelected(challenge: Challenge, position: Int)
    fun onChallengeLongPressed(challenge: Challenge, position: Int)
}
