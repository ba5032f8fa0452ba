/*
 * Works from settings rather than in-memory state. The selected client's id and pending flag live
 * in the app prefs, and the client itself in CoachRepository. A list tap or a successful server
 * call stores the client through select, and updateCard then redraws the card from what was
 * stored. Server calls run on the IO scheduler, deliver results on the main thread and are held in
 * subscriptions.
 */
package velrato.android.virtuagym.presentation.widget.card.coach.activateclient

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription
import velrato.android.coaching.data.CoachApi
import velrato.android.coaching.domain.db.CoachRepository
import velrato.android.coaching.domain.model.coachprofile.CoachClient
import velrato.android.common.VelratoAppBase
import velrato.android.common.data.Gender
import javax.inject.Inject

/**
 * Asks the coach to activate the selected client (its id under [KEY_SELECTED_CLIENT_ID] in the app's
 * settings): by an invitation the client accepts, or manually through the coaching server.
 */
class ActivateCoachClientCardPresenter @Inject constructor(
    private val rxBus: RxBus,
    private val coachApi: CoachApi,
    private val coachRepository: CoachRepository
) {
    val subscriptions = CompositeSubscription()

    var view: View? = null

    fun getRxBus(): RxBus = rxBus

    /**
     * Reads the id from settings, with -1 when none is stored. A missing client throws
     * IllegalStateException with "no client selected".
     */
    fun getSelectedCoachClient(): CoachClient =
        checkNotNull(coachRepository.getClient(VelratoAppBase.prefs.getLong(KEY_SELECTED_CLIENT_ID, -1L))) { "no client selected" }

    fun updateCard() {
        val view = view ?: return
        val client = getSelectedCoachClient()
        // An activated client needs no card, so the card hides before any title, icon or buttons
        // are set.
        if (client.isActivated()) {
            view.hideCard()
            return
        }
        view.setActivationCardTitle(client.name)
        when (client.gender) {
            Gender.MALE -> view.showMaleIcon()
            Gender.FEMALE -> view.showFemaleIcon()
            null -> Unit
        }
        // An invited client gets the resend buttons; any other client gets the first invitation
        // buttons.
        if (client.invited) view.showResendInvitationButtons() else view.showInvitationButtons()
    }

    /** A tap on a client in the list selects them. */
    fun onItemClicked(client: CoachClient) {
        select(client)
        updateCard()
    }

    fun onSendInvitationClicked() {
        val client = getSelectedCoachClient()
        request(coachApi.sendInvitation(client.id)) { select(client.copy(invited = true)) }
    }

    fun onActivateManuallyClicked() {
        val client = getSelectedCoachClient()
        request(coachApi.activateClient(client.id)) { select(client.copy(activated = true)) }
    }

    private fun select(client: CoachClient) {
        coachRepository.saveClient(client)
        VelratoAppBase.prefs.setLong(KEY_SELECTED_CLIENT_ID, client.id)
        // The pending flag is true only for an invited client not yet activated. It becomes true
        // after a successful invitation and false once the client is activated.
        VelratoAppBase.prefs.setBoolean(KEY_SELECTED_CLIENT_PENDING, client.invited && !client.isActivated())
    }

    private fun request(call: Observable<Unit>, onSuccess: () -> Unit) {
        subscriptions.add(call.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The saved copy drives updateCard: after an invitation it shows the resend
                // buttons, and after an activation it hides the card.
                onSuccess()
                updateCard()
            }, { /* the card stays as it was; the coach can try again */ }))
    }

    interface View {
        fun isIconHidden(): Boolean
        fun hideCard()
        fun showMaleIcon()
        fun showFemaleIcon()
        fun setActivationCardTitle(userName: String)
        fun showInvitationButtons()
        fun showResendInvitationButtons()
    }

    companion object {
        const val KEY_SELECTED_CLIENT_ID = "selected_coach_client.id"
        const val KEY_SELECTED_CLIENT_PENDING = "selected_coach_client.is_pending"
    }
}
