package velrato.android.virtuagym.presentation.screen.access.virtuagym.presenter

import androidx.annotation.StringRes
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription
import velrato.android.common.domain.UserDetails
import velrato.android.common.domain.model.club.member.ClubMemberIdentifier
import velrato.android.virtuagym.data.access.AccessApi
import velrato.android.virtuagym.data.access.SmartLockClient
import velrato.android.virtuagym.presentation.navigation.Navigator
import velrato.android.virtuagym.pro.base54.R
import java.io.IOException
import javax.inject.Inject

/**
 * The part that the access screens (sign-up, login) share: it creates accounts, signs the user in
 * and shows what went wrong on the attached screen.
 */
class AccessPresenter @Inject constructor(
    private val accessApi: AccessApi,
    private val smartLock: SmartLockClient,
    private val userDetails: UserDetails,
    private val navigator: Navigator
) {

    /** Requests under way; a screen clears them when it leaves the front. */
    val subscriptions = CompositeSubscription()

    /**
     * Shares this presenter's subscriptions, settings and error handling. It is built before
     * attach, so it must read settings when it needs them, not here.
     */
    val loginPresenter = LoginPresenter(this, accessApi, smartLock)

    /**
     * Everything off until attach reads the screen's settings.
     */
    var settings: Settings = Settings.builder.build()
        private set

    /**
     * Set only by attach; an error that arrives before attach throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var host: Host

    fun attach(host: Host) {
        this.host = host
        // Settings are read once per attach, so a screen's later changes to them are not seen.
        settings = host.view.getAccessSettings()
    }

    /** Creates the account and signs the new member in; with custom access the club's [identifiers] go along. */
    fun register(email: String, password: String, identifiers: List<ClubMemberIdentifier>) {
        // Without custom access the given identifiers are dropped, and the account is created
        // without any.
        val clubIdentifiers = if (settings.customAccess) identifiers else emptyList()
        subscriptions.add(accessApi.register(email, password, clubIdentifiers)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ userId -> onSignedIn(userId, email, password) }, ::onAccessError))
    }

    /**
     * Register and login both end here: the user is signed in before credentials are saved and
     * home opens.
     */
    fun onSignedIn(userId: Long, email: String, password: String) {
        userDetails.signIn(userId, email)
        // Credentials are saved only when the screen enables Smart Lock, even if they came from
        // Smart Lock.
        if (settings.smartLockEnabled) {
            smartLock.saveCredentials(email, password)
        }
        navigator.openHome()
    }

    fun onAccessError(error: Throwable) {
        val view = host.view
        // A network failure gets its own message, and an already registered email offers to log in
        // instead. Anything else shows the unknown error.
        when (error) {
            is IOException -> view.showNetworkError()
            is AccessApi.AlreadyRegisteredException -> view.showLoginPrompt(R.string.email_already_registered)
            is AccessApi.InvalidCredentialsException -> view.showErrorDialog(R.string.login_invalid_credentials)
            else -> view.showErrorDialog(R.string.error_unknown)
        }
    }

    /** The presenter of an access screen. */
    interface Host {
        val view: View
    }

    /** What every access screen shows. */
    interface View {
        fun getAccessSettings(): Settings
        fun showNetworkError()
        fun showErrorDialog(@StringRes errorResId: Int)
        fun showLoginPrompt(@StringRes message: Int)
    }

    /**
     * How an access screen signs in: [smartLockEnabled] saves the sign-in details with Smart Lock,
     * [smartLockPrompt] offers the saved ones, [customAccess] registers the member with the club's identifiers.
     */
    class Settings private constructor(
        val smartLockEnabled: Boolean,
        val smartLockPrompt: Boolean,
        val customAccess: Boolean
    ) {
        /**
         * The setters return Unit and cannot be chained; each one is a separate statement.
         */
        class Builder {
            private var smartLockEnabled = false
            private var smartLockPrompt = false
            private var customAccess = false

            fun setSmartLockEnabled(enabled: Boolean) {
                smartLockEnabled = enabled
            }

            fun setSmartLockPrompt(prompt: Boolean) {
                smartLockPrompt = prompt
            }

            fun setCustomAccess(customAccess: Boolean) {
                this.customAccess = customAccess
            }

            fun build(): Settings = Settings(smartLockEnabled, smartLockPrompt, customAccess)
        }

        companion object {
            /** A new builder, with everything off. */
            val builder: Builder
                get() = Builder()
        }
    }
}
