package callbacks

import rx.functions.Action1
import velrato.android.virtuagym.presentation.widget.card.coachfinder.connecttocoach.presenter.ConnectDisconnectWithCoachCardPresenter

/** Reports a coach event to the presenter: [event] 0 for connected, 1 for disconnected. */
class PresenterCallback(private val presenter: ConnectDisconnectWithCoachCardPresenter, private val event: Int) : Action1<Long> {

    override fun call(coachId: Long) {
        // The coach id is not used. Any [event] other than 0 counts as disconnected.
        if (event == 0) presenter.onCoachConnected() else presenter.onCoachDisconnected()
    }
}
