package coachbus

import rx.functions.Action1
import velrato.android.coaching.domain.model.coachprofile.CoachProfile

/** Passes each coach the [CoachDetailsBus] hands on to a card's presenter. */
class CoachDetailsBusListener(private val presenter: Receiver) : Action1<CoachProfile> {

    interface Receiver {
        fun onCoachDetailsReceived(coach: CoachProfile)
    }

    /**
     * Called on every post, and once right at subscription if a coach was already posted.
     */
    override fun call(coach: CoachProfile) {
        presenter.onCoachDetailsReceived(coach)
    }
}
