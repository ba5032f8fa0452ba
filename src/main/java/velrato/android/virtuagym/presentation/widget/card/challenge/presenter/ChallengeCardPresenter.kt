/*
 * A presenter for the challenges card that builds the card title with a challenge count and
 * switches the view between the empty state and the challenge list. It talks to its View only
 * through the lateinit view field, which the caller must assign before updateTitle or
 * showChallenges runs, or Kotlin throws UninitializedPropertyAccessException. The other
 * collaborators are field-injected.
 */
package velrato.android.virtuagym.presentation.widget.card.challenge.presenter

import velrato.android.common.domain.UserDetails
import velrato.android.common.domain.model.club.ClubFeatures
import velrato.android.common.presentation.base.Presenter
import velrato.android.common.presentation.resource.ResourceRetriever
import velrato.android.virtuagym.domain.model.challenge.Challenge
import velrato.android.virtuagym.presentation.navigation.Navigator
import velrato.android.virtuagym.presentation.widget.card.challenge.model.ChallengeCardModel
import velrato.android.virtuagym.pro.base54.R
import rx.subscriptions.CompositeSubscription
import javax.inject.Inject

class ChallengeCardPresenter @Inject constructor() : Presenter() {
    lateinit var view: View

    val subscriptions = CompositeSubscription()

    @Inject
    lateinit var challengeCardModel: ChallengeCardModel

    @Inject
    lateinit var navigator: Navigator

    @Inject
    lateinit var resourceRetriever: ResourceRetriever

    @Inject
    lateinit var userDetails: UserDetails

    @Inject
    lateinit var clubFeatures: ClubFeatures

    /**
     * Sets the title without any count and reveals the container.
     */
    fun updateTitle() {
        view.setCardTitle(resourceRetriever.getString(R.string.challenges_card_title))
        view.showContainer()
    }

    /**
     * The count goes into the title first. Then either the empty state or the list is shown, and
     * loading is hidden in both cases. An empty list gives a count-free title plus the empty
     * state.
     */
    fun showChallenges(challenges: List<Challenge>) {
        setTitleCount(challenges.size)
        if (challenges.isEmpty()) {
            view.showEmptyState()
        } else {
            view.showList()
            view.showChallengeList(challenges)
        }
        view.hideLoading()
    }

    /**
     * With zero challenges the title has no count; with 3 it reads as the title followed by " (3)".
     */
    fun setTitleCount(totalChallenges: Int) {
        val count = if (totalChallenges > 0) " ($totalChallenges)" else ""
        view.setCardTitle(resourceRetriever.getString(R.string.challenges_card_title) + count)
    }

    /**
     * The callbacks the card view implements so that this presenter can drive it.
     */
    interface View {
        fun showContainer()
        fun hideLoading()
        fun showChallengeList(challenges: List<Challenge>)
        fun showList()

        fun showEmptyState()

        fun setCardTitle(title: String)
    }
}
