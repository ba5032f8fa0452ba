/*
 * Reacts to a coach profile delivered through the bus receiver callback by filling and showing the
 * skills card, or hiding it when the coach has no skills. [view] must be assigned before the first
 * profile arrives.
 */
package velrato.android.virtuagym.presentation.widget.card.coachfinder.skills.presenter

import coachbus.CoachDetailsBus
import coachbus.CoachDetailsBusListener
import rx.subscriptions.CompositeSubscription
import velrato.android.coaching.domain.model.coachprofile.CoachProfile
import velrato.android.coaching.domain.model.coachprofile.CoachSkill
import javax.inject.Inject

/** Shows the open coach's skills; a coach without skills has no skills card. */
class CoachSkillsCardPresenter @Inject constructor(val coachDetailsBus: CoachDetailsBus) : CoachDetailsBusListener.Receiver {

    val subscriptions = CompositeSubscription()

    lateinit var view: View

    override fun onCoachDetailsReceived(coach: CoachProfile) {
        if (coach.skills.isEmpty()) {
            view.hideCard()
        } else {
            // The skills are handed over before the card is made visible, so it is already filled
            // when it appears.
            view.showSkills(coach.skills)
            view.showCard()
        }
    }

    interface View {
        fun showSkills(skills: List<CoachSkill>)
        fun showCard()
        fun hideCard()
    }
}
