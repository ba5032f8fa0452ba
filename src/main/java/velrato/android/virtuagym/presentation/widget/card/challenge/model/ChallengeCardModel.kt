package velrato.android.virtuagym.presentation.widget.card.challenge.model

import velrato.android.common.domain.UserDetails
import velrato.android.virtuagym.data.challenge.ChallengeRepository
import velrato.android.virtuagym.domain.model.challenge.Challenge
import javax.inject.Inject

/** The challenges the explore tab's card offers: those the user can still join. */
class ChallengeCardModel @Inject constructor(
    private val repository: ChallengeRepository,
    private val userDetails: UserDetails
) {
    /**
     * joined = false keeps only challenges the user has not joined.
     */
    fun getChallengesToJoin(): List<Challenge> = repository.find(userDetails.getUserId(), "", joined = false)
}
