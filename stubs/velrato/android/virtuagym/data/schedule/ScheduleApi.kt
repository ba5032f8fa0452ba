// Stand-in for the club schedule server's booking API (a class, joining it or its waiting list,
// cancelling), which this app does not include: it answers from the local database, refusing a full class,
// a class that has started and a late cancellation without a reason, and fails with an IOException
// without a network connection.
package velrato.android.virtuagym.data.schedule

import android.content.Context
import android.net.ConnectivityManager
import rx.Observable
import velrato.android.common.data.unit.Timestamp
import velrato.android.virtuagym.domain.model.schedule.ScheduleEvent
import java.io.IOException
import javax.inject.Inject

class ScheduleApi @Inject constructor(private val context: Context, private val repository: ScheduleRepository) {

    /** A refusal of the server, told to the user as it is. */
    class RefusedException(message: String) : Exception(message)

    fun getEvent(eventId: String): Observable<ScheduleEvent> = request(eventId, null)

    fun join(eventId: String, userId: Long): Observable<ScheduleEvent> = request(eventId) { event ->
        if (userId in event.participants) return@request
        if (event.isFull) throw RefusedException("This class is full")
        repository.setBooking(eventId, userId, false)
    }

    fun joinWaitingList(eventId: String, userId: Long): Observable<ScheduleEvent> = request(eventId) { event ->
        if (!event.isFull) throw RefusedException("This class still has places")
        repository.setBooking(eventId, userId, true)
    }

    /** Cancels the booking; after the free window only with a [reason]. */
    fun cancel(eventId: String, userId: Long, reason: String?): Observable<ScheduleEvent> = request(eventId) { event ->
        if (userId !in event.participants) throw RefusedException("You have not joined this class")
        if (!event.cancelable) throw RefusedException("This class cannot be cancelled")
        if (event.freeCancelMinutes > 0 && !Timestamp.now().isBefore(event.freeCancelUntil) && reason.isNullOrEmpty()) {
            throw RefusedException("Please give a reason for cancelling")
        }
        repository.removeBooking(eventId, userId)
    }

    fun leaveWaitingList(eventId: String, userId: Long): Observable<ScheduleEvent> = request(eventId) { event ->
        if (userId !in event.waitingList) throw RefusedException("You are not on the waiting list")
        repository.removeBooking(eventId, userId)
    }

    /** Runs [change] on the stored class (refused once it started); answers the class as it is then stored. */
    private fun request(eventId: String, change: ((ScheduleEvent) -> Unit)?): Observable<ScheduleEvent> =
        Observable.fromCallable {
            checkNetwork()
            val event = repository.getEvent(eventId) ?: throw RefusedException("Unknown class")
            if (change != null) {
                if (!Timestamp.now().isBefore(event.startTimestamp)) throw RefusedException("This class has already started")
                change(event)
            }
            repository.getEvent(eventId)!!
        }

    private fun checkNetwork() {
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (connectivity.activeNetworkInfo?.isConnected != true) throw IOException("no network connection")
    }
}
