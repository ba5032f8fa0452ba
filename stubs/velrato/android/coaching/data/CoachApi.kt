// Stand-in for the coaching server's API (connecting a member with a coach, a coach's client
// invitations and activations, a club member's credits and PRO account), which this app does not include: it answers from the local store, failing
// for a coach, client, credit or club member it does not hold, and with an IOException without a network connection.
package velrato.android.coaching.data

import android.content.Context
import android.net.ConnectivityManager
import rx.Observable
import velrato.android.coaching.domain.db.ClubMemberProductRepository
import velrato.android.coaching.domain.db.CoachRepository
import velrato.android.coaching.domain.model.clubmember.ClubMember
import velrato.android.coaching.domain.model.credit.ClubMemberCredit
import velrato.android.coaching.domain.model.credit.ClubMemberCreditHistoryItem
import velrato.android.common.data.unit.Timestamp
import java.io.IOException
import javax.inject.Inject

class CoachApi @Inject constructor(
    private val context: Context,
    private val repository: CoachRepository,
    private val productRepository: ClubMemberProductRepository
) {

    fun connect(coachId: Long): Observable<Unit> = coachRequest(coachId)

    fun disconnect(coachId: Long): Observable<Unit> = coachRequest(coachId)

    fun sendInvitation(clientId: Long): Observable<Unit> = clientRequest(clientId)

    fun activateClient(clientId: Long): Observable<Unit> = clientRequest(clientId)

    /** Changes the credit's amount by [amountChange]; answers the history entry the server records for it. */
    fun updateCredit(credit: ClubMemberCredit, amountChange: Int, notes: String?): Observable<ClubMemberCreditHistoryItem> =
        Observable.fromCallable {
            checkNetwork()
            if (productRepository.getCredit(credit.id) == null) throw IOException("unknown credit ${credit.id}")
            ClubMemberCreditHistoryItem(credit.id, Timestamp.now(), amountChange, notes)
        }

    fun updateProAccount(member: ClubMember): Observable<Unit> = Observable.fromCallable {
        checkNetwork()
        if (productRepository.getMember(member.id) == null) throw IOException("unknown club member ${member.id}")
    }

    private fun coachRequest(coachId: Long): Observable<Unit> = Observable.fromCallable {
        checkNetwork()
        if (repository.getCoach(coachId) == null) throw IOException("unknown coach $coachId")
    }

    private fun clientRequest(clientId: Long): Observable<Unit> = Observable.fromCallable {
        checkNetwork()
        if (repository.getClient(clientId) == null) throw IOException("unknown client $clientId")
    }

    private fun checkNetwork() {
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (connectivity.activeNetworkInfo?.isConnected != true) throw IOException("no network connection")
    }
}
