/*
 * Loads the active club member's credits on an IO thread and shows them. The loaded list is kept
 * so that a card tap can open the first credit's detail.
 */
package velrato.android.virtuagym.presentation.widget.card.productscard.presenter

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import velrato.android.coaching.domain.db.ClubMemberProductRepository
import velrato.android.coaching.domain.model.credit.ClubMemberCredit
import velrato.android.common.domain.UserDetails
import velrato.android.virtuagym.presentation.navigation.Navigator
import javax.inject.Inject

/** The signed-in member's own credits in their club; a tap on the card opens the first one's detail. */
class HomeMeProductsCardPresenter @Inject constructor(
    private val repository: ClubMemberProductRepository,
    private val userDetails: UserDetails,
    private val navigator: Navigator
) {
    lateinit var view: View

    private var credits: List<ClubMemberCredit> = emptyList()

    fun loadCredits() {
        view.showLoader()
        // The repository call runs on the io scheduler; results and errors arrive on the main
        // thread, where the view is touched.
        Observable.fromCallable { repository.getCredits(userDetails.getActiveClubMemberId()) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ credits ->
                this.credits = credits
                // The list is stored before the view is updated, so a tap after this point finds
                // it.
                view.hideLoader()
                view.showCredits(credits)
            }, { view.showError() })
    }

    fun onCardClicked() {
        // Before a successful load, or when the member has no credits, a tap does nothing.
        credits.firstOrNull()?.let { navigator.openCreditDetail(it) }
    }

    interface View {
        fun showLoader()
        fun hideLoader()
        fun showCredits(items: List<ClubMemberCredit>)
        fun showError()
    }
}
