package velrato.android.virtuagym.presentation.screen.access.virtuagym.presenter

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import velrato.android.virtuagym.data.access.AccessApi
import velrato.android.virtuagym.data.access.SmartLockClient

/** Signs a user with an account in: with the typed email and password, or with the ones Smart Lock saved. */
class LoginPresenter(
    private val accessPresenter: AccessPresenter,
    private val accessApi: AccessApi,
    private val smartLock: SmartLockClient
) {

    /**
     * Non-null from the request until onPause, so several onResume calls without a pause ask only
     * once.
     */
    private var credentialRequest: Subscription? = null

    /** Offers the saved sign-in details, where the screen's settings ask for it. */
    fun onResume() {
        val settings = accessPresenter.settings
        // The prompt needs Smart Lock to be enabled as well as the prompt itself.
        if (settings.smartLockEnabled && settings.smartLockPrompt && credentialRequest == null) {
            credentialRequest = smartLock.requestCredentials()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { (email, password) -> login(email, password) }
        }
    }

    fun onPause() {
        // Drops a pending request, so the next onResume asks again.
        credentialRequest?.unsubscribe()
        credentialRequest = null
    }

    fun login(email: String, password: String) {
        // Success and failure go through AccessPresenter exactly as a sign-up does.
        accessPresenter.subscriptions.add(accessApi.login(email, password)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ userId -> accessPresenter.onSignedIn(userId, email, password) }, accessPresenter::onAccessError))
    }
}
