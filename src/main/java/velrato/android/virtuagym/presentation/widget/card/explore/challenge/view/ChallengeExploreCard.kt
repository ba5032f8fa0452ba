package velrato.android.virtuagym.presentation.widget.card.explore.challenge.view

import android.content.Context
import android.util.AttributeSet
import velrato.android.common.extensions.onClick
import velrato.android.common.extensions.visible
import velrato.android.virtuagym.data.injection.Injector
import velrato.android.virtuagym.domain.model.challenge.Challenge
import velrato.android.virtuagym.presentation.widget.card.challenge.presenter.ChallengeCardPresenter
import velrato.android.virtuagym.presentation.widget.card.explore.ExploreCard
import velrato.android.virtuagym.pro.base54.R
import javax.inject.Inject

/** The explore tab's challenges to join; a tap opens the challenges overview. */
class ChallengeExploreCard @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ExploreCard(context, attrs, R.string.explore_challenges_title), ChallengeCardPresenter.View {

    @Inject
    lateinit var challengeCardPresenter: ChallengeCardPresenter

    private var challenges: List<Challenge> = emptyList()

    init {
        // Injection must come first because the next lines use challengeCardPresenter.
        Injector.obtain(context).inject(this)
        challengeCardPresenter.view = this
        challengeCardPresenter.updateTitle()
        onClick { challengeCardPresenter.navigator.openChallenges() }
    }

    // The explore tab resumes the other cards only; this one loads once it is shown.
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        presenter.loadData(false)
    }

    /**
     * The loader also keeps the full challenges, because showItems receives only their titles.
     */
    override fun loader(): () -> List<String> = {
        challengeCardPresenter.challengeCardModel.getChallengesToJoin().also { challenges = it }.map { it.title }
    }

    /**
     * [items] is ignored, and the presenter renders the challenges the loader kept. A cached
     * reload shows those from the last source call.
     */
    override fun showItems(items: List<String>) = challengeCardPresenter.showChallenges(challenges)

    /**
     * Drops the cached list so the challenges are read again.
     */
    fun reloadData() = presenter.loadData(true)

    override fun showContainer() = visible()

    // The card has no loading indicator of its own: its challenges come from the local database at once.
    override fun hideLoading() = Unit

    override fun showChallengeList(challenges: List<Challenge>) {
        itemsView.text = challenges.joinToString("\n") { it.title }
    }

    override fun showList() = itemsView.visible()

    override fun showEmptyState() {
        itemsView.setText(R.string.explore_card_empty)
    }

    override fun setCardTitle(title: String) {
        titleView.text = title
    }
}
