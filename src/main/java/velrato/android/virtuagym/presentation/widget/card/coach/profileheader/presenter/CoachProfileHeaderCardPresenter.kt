/*
 * Fills the header from each coach profile posted on CoachDetailsBus once onViewAttached has
 * subscribed. view must be set first, because a delivery writes to it straight away. Each new
 * coach resets the bio to its initial expanded state.
 */
package velrato.android.virtuagym.presentation.widget.card.coach.profileheader.presenter

import coachbus.CoachDetailsBus
import coachbus.CoachDetailsBusListener
import rx.subscriptions.CompositeSubscription
import velrato.android.coaching.domain.db.CoachRepository
import velrato.android.coaching.domain.model.coachprofile.CoachProfile
import velrato.android.common.data.Gender
import javax.inject.Inject

/** Shows who the open coach is, with a checkmark when the user is connected with them. */
class CoachProfileHeaderCardPresenter @Inject constructor(
    val coachDetailsBus: CoachDetailsBus,
    private val coachRepository: CoachRepository
) : CoachDetailsBusListener.Receiver {

    val subscriptions = CompositeSubscription()

    lateinit var view: View

    fun onViewAttached() {
        // From here on, coach details arrive through onCoachDetailsReceived; the subscription is
        // kept in subscriptions.
        subscriptions.add(coachDetailsBus.subscribe(CoachDetailsBusListener(this)))
    }

    override fun onCoachDetailsReceived(coach: CoachProfile) {
        view.setCoachName(coach.name)
        view.setCoachProfession(coach.profession)
        view.setCoachBio(coach.bio)
        view.setInitialExpandedState()
        // The checkmark shows only when the stored connected coach id equals this coach's id. With
        // no connected coach, it hides.
        if (coachRepository.getConnectedCoachId() == coach.id) view.showCoachCheckmark() else view.hideCoachCheckmark()
    }

    /** The whole bio shows, and the card no longer expands on a tap. */
    fun onFullBioClicked() {
        view.showFullBio()
        view.resetBioExpansion()
    }

    interface View {
        fun setCoachName(name: String)
        fun setCoachProfession(profession: String)
        fun setCoachBio(coachBio: String?)
        fun setCoachProfilePicture(imageId: String)
        fun setGender(gender: Gender)
        fun setInitialExpandedState()
        fun showFullBio()
        fun resetBioExpansion()
        fun showCoachCheckmark()
        fun hideCoachCheckmark()
    }
}
