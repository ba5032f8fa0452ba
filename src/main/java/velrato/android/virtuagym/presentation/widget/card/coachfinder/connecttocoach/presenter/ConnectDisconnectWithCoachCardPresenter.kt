/*
 * Assigning view subscribes to CoachDetailsBus, and each delivered coach becomes coachProfile and
 * sets the picture and card state. connectWithCoach and leaveCoach ask the server first. On
 * success they store the new connected coach and post the change on CoachBus. Card state always
 * comes from comparing the repository's connected coach id with coachProfile, whether after
 * details arrive or through onCoachConnected and onCoachDisconnected.
 */
package velrato.android.virtuagym.presentation.widget.card.coachfinder.connecttocoach.presenter

import coachbus.CoachBus
import coachbus.CoachDetailsBus
import coachbus.CoachDetailsBusListener
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription
import velrato.android.coaching.data.CoachApi
import velrato.android.coaching.domain.db.CoachRepository
import velrato.android.coaching.domain.model.coachprofile.CoachProfile
import velrato.android.virtuagym.presentation.widget.card.coachfinder.connecttocoach.view.ConnectDisconnectWithCoachCard.State
import javax.inject.Inject

/** Shows whether the user is connected with the open coach, and connects or disconnects them through the coaching server. */
class ConnectDisconnectWithCoachCardPresenter @Inject constructor(
    val coachBus: CoachBus,
    val coachDetailsBus: CoachDetailsBus,
    private val coachApi: CoachApi,
    private val coachRepository: CoachRepository
) : CoachDetailsBusListener.Receiver {

    val subscriptions = CompositeSubscription()

    /**
     * Set only when coach details arrive. Calling connect or leave before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var coachProfile: CoachProfile

    private var attachedView: View? = null

    /** Setting the view starts listening for the open coach. */
    var view: View
        get() = attachedView!!
        set(value) {
            // The getter's !! throws until a view is set, and every assignment subscribes again.
            attachedView = value
            subscriptions.add(coachDetailsBus.subscribe(CoachDetailsBusListener(this)))
        }

    override fun onCoachDetailsReceived(coach: CoachProfile) {
        coachProfile = coach
        coach.pictureId?.let { view.setCoachProfilePicture(it) }
        updateCardState()
    }

    fun connectWithCoach() {
        val coachId = coachProfile.id
        // The repository and bus change only after the server accepts. A failure shows the error
        // dialog and changes nothing.
        request(coachApi.connect(coachId)) {
            coachRepository.setConnectedCoach(coachId)
            coachBus.postCoachConnected(coachId)
        }
    }

    fun leaveCoach() {
        val coachId = coachProfile.id
        request(coachApi.disconnect(coachId)) {
            coachRepository.setConnectedCoach(null)
            coachBus.postCoachDisconnected(coachId)
        }
    }

    private fun request(call: Observable<Unit>, onSuccess: () -> Unit) {
        subscriptions.add(call.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSuccess() }, { view.showErrorDialog() }))
    }

    fun onCoachConnected() = updateCardState()

    fun onCoachDisconnected() = updateCardState()

    private fun updateCardState() {
        val connectedCoachId = coachRepository.getConnectedCoachId()
        // Example: with connected coach 12, open coach 12 gives CONNECTED_WITH_COACH, open coach
        // 15 gives CONNECTED_WITH_OTHER_COACH, and no connected coach gives NOT_CONNECTED.
        view.setCardState(when (connectedCoachId) {
            null -> State.NOT_CONNECTED
            coachProfile.id -> State.CONNECTED_WITH_COACH
            else -> State.CONNECTED_WITH_OTHER_COACH
        })
    }

    interface View {
        fun setCoachProfilePicture(imageId: String)
        fun setUserProfilePicture(url: String)
        fun setCardState(state: State)
        fun showConnectConfirmDialog(coachName: String)
        fun showDisconnectConfirmDialog(coachName: String)
        fun showDisconnectConfirmCreditDialog(coachName: String)
        fun showErrorDialog()
    }
}
