package velrato.android.virtuagym.presentation.widget.card.coach.activateclient

import rx.Observable
import rx.subjects.PublishSubject
import velrato.android.coaching.domain.model.coachprofile.CoachClient

/** The coach's taps on a client in the client list, for the cards that follow the selected client. */
object ActivateClientBus {

    /**
     * A PublishSubject replays nothing, so subscribers see only taps made after they subscribe.
     */
    private val itemClicked = PublishSubject.create<CoachClient>()

    /**
     * Exposed as an Observable so that only onItemClicked can emit.
     */
    @JvmStatic
    val sItemClickedObservable: Observable<CoachClient> = itemClicked

    fun onItemClicked(client: CoachClient) {
        itemClicked.onNext(client)
    }
}
