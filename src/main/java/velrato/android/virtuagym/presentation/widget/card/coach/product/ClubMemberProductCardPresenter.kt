/*
 * Looks up the client whose id ActivateCoachClientCardPresenter stored in settings, reading member
 * and credits together off the main thread. On success, the PRO status picks one of four view
 * states and the credits list shows. Any failure shows the error state instead. Taps open details
 * only when the view's canShowDetails allows it.
 */
package velrato.android.virtuagym.presentation.widget.card.coach.product

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import velrato.android.coaching.domain.db.ClubMemberProductRepository
import velrato.android.coaching.domain.model.clubmember.ClubMember
import velrato.android.coaching.domain.model.credit.ClubMemberCredit
import velrato.android.common.VelratoAppBase
import velrato.android.common.data.unit.Timestamp
import velrato.android.virtuagym.presentation.widget.card.coach.activateclient.ActivateCoachClientCardPresenter
import javax.inject.Inject

/** The selected client's products for their coach: the PRO account's state and the credits. */
class ClubMemberProductCardPresenter @Inject constructor(private val repository: ClubMemberProductRepository) {

    lateinit var view: View

    /**
     * Read again from settings on every access, with -1 when no client is selected.
     */
    private val clientId: Long
        get() = VelratoAppBase.prefs.getLong(ActivateCoachClientCardPresenter.KEY_SELECTED_CLIENT_ID, -1L)

    fun onCardAttached() {
        view.showSelf()
        view.showLoader()
        // Copied once, so both repository reads in this call use the same client.
        val clientId = clientId
        Observable.fromCallable { Pair(repository.getMember(clientId), repository.getCredits(clientId)) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (member, credits) ->
                showProStatus(member)
                view.showCredits(credits)
            }, { view.showError() })
    }

    private fun showProStatus(member: ClubMember?) {
        val today = Timestamp.now()
        when {
            // A PRO end date counts as expired only if it falls before today's start. An end date
            // earlier today still shows as active.
            member == null || !member.isPro || member.proEndDate?.isBefore(today.startOfDay()) == true -> view.showInactiveStatus()
            // A start later than now takes priority over an end date and shows when the account
            // begins.
            member.proStartDate?.isAfter(today) == true -> view.showActiveFrom(member.proStartDate)
            member.proEndDate != null -> view.showActiveTill(member.proEndDate)
            else -> view.showActiveStatus()
        }
        // The PRO account is tappable only for a known member, and only when the view allows
        // details.
        if (member != null && view.canShowDetails()) view.enableProAccountClick() else view.disableProAccountClick()
    }

    fun onCreditClicked(credit: ClubMemberCredit) {
        if (view.canShowDetails()) view.openCreditDetail(credit)
    }

    fun onProAccountClicked() {
        if (view.canShowDetails()) view.openProDetail(clientId)
    }

    interface View {
        fun canShowDetails(): Boolean
        fun showSelf()
        fun showLoader()
        fun showError()
        fun showCredits(credits: List<ClubMemberCredit>)
        fun showInactiveStatus()
        fun showActiveStatus()
        fun showActiveTill(endDate: Timestamp)
        fun showActiveFrom(startDate: Timestamp)
        fun enableProAccountClick()
        fun disableProAccountClick()
        fun openCreditDetail(credit: ClubMemberCredit)
        fun openProDetail(clubMemberId: Long)
    }
}
