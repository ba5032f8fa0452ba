// Stand-in for the coaching server's API (connecting a member with a coach, a coach's client
// invitations and activations), which is not rebuilt here: it answers from the local store, failing
// for a coach or client it does not hold, and with an IOException without a network connection.
package velrato.android.coaching.data

import android.content.Context
import android.net.ConnectivityManager
import rx.Observable
import velrato.android.coaching.domain.db.CoachRepository
import java.io.IOException
import javax.inject.Inject

class CoachApi @Inject constructor(private val context: Context, private val repository: CoachRepository) {

    fun connect(coachId: Long): Observable<Unit> = coachRequest(coachId)

    fun disconnect(coachId: Long): Observable<Unit> = coachRequest(coachId)

    fun sendInvitation(clientId: Long): Observable<Unit> = clientRequest(clientId)

    fun activateClient(clientId: Long): Observable<Unit> = clientRequest(clientId)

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
