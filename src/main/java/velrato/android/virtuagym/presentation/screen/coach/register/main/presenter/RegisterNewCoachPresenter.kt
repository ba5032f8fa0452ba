package velrato.android.virtuagym.presentation.screen.coach.register.main.presenter

import rx.Observable
import rx.subscriptions.CompositeSubscription
import velrato.android.common.domain.UserDetails
import velrato.android.common.extensions.applySchedulers
import velrato.android.virtuagym.data.access.AccessApi
import velrato.android.virtuagym.presentation.navigation.Navigator
import velrato.android.virtuagym.presentation.screen.coach.register.survey.presenter.RegisterCoachSurveyPresenter
import velrato.android.virtuagym.presentation.screen.coach.welcome.registercoach.basicInfo.presenter.RegisterCoachBasicInfoPresenter
import java.io.IOException
import javax.inject.Inject

/**
 * Registers the coach with the email and password they signed up with, their club's info and their
 * survey answer, or logs them in with the account their email already has; then the coach home opens.
 */
class RegisterNewCoachPresenter @Inject constructor(
    private val accessApi: AccessApi,
    private val userDetails: UserDetails,
    private val navigator: Navigator
) {

    private lateinit var view: View

    /**
     * clear(), unlike unsubscribe(), leaves the composite usable, so later requests can still be
     * added after stopRx.
     */
    private val subscriptions = CompositeSubscription()

    fun onViewAttached(view: View) {
        this.view = view
    }

    fun register() {
        val basicInfo = view.getBasicInfoView()
        // Club name and city come from the card's first page, the client count from the survey,
        // and email and password from this view.
        signIn(accessApi.registerCoach(view.getCoachEmail(), view.getCoachPassword(), basicInfo.getClubName(),
            basicInfo.getCity(), view.getSurveyView().getClientCount()))
    }

    fun loginWithExistingAccount() {
        signIn(accessApi.login(view.getCoachEmail(), view.getCoachPassword()))
    }

    /**
     * Both requests answer the new or existing user id. Loading is hidden on either outcome before
     * anything else is shown.
     */
    private fun signIn(request: Observable<Long>) {
        view.showLoading()
        subscriptions.add(request.applySchedulers().subscribe({ userId ->
            view.hideLoading()
            // The coach is signed in and flagged as a coach before the home screen opens.
            userDetails.signIn(userId, view.getCoachEmail())
            userDetails.setCoach(true)
            navigator.openCoachHome()
        }, { error ->
            view.hideLoading()
            // An existing account prompts a login instead. Network failures pass no message
            // (null). Other errors pass their own message through.
            when (error) {
                is AccessApi.AlreadyRegisteredException -> view.showAlreadyMemberPrompt()
                is IOException -> view.showError(null)
                else -> view.showError(error.message)
            }
        }))
    }

    /** Requests start on the coach's action, none on the screen's return. */
    fun startRx() {}

    /** A request under way is dropped when the screen leaves the front. */
    fun stopRx() {
        subscriptions.clear()
    }

    interface View {
        fun getCoachEmail(): String
        fun getCoachPassword(): String
        fun getBasicInfoView(): RegisterCoachBasicInfoPresenter.View
        fun getSurveyView(): RegisterCoachSurveyPresenter.View
        fun showLoading()
        fun hideLoading()
        fun showError(serverUserErrorMessage: String?)
        fun showAlreadyMemberPrompt()
    }
}
