/*
 * Validates a club member's sign-up form and passes it to AccessPresenter.register. The club
 * settings decide which of up to two identifier fields exist. onSignupPressed checks every field
 * so that all errors show at once, and only a fully valid form reaches registration. Birthday
 * identifiers use one strict yyyy-MM-dd format for the picker, the field text and validation. view
 * must be assigned before any handler runs, since every handler reads it.
 */
package velrato.android.virtuagym.presentation.screen.cma.customaccess.registration.presenter

import android.util.Patterns
import velrato.android.common.data.analytics.FirebaseAnalyticsInteractor
import velrato.android.common.domain.model.club.ClubSettings
import velrato.android.common.domain.model.club.member.ClubMemberIdentifier
import velrato.android.virtuagym.presentation.navigation.Navigator
import velrato.android.virtuagym.presentation.screen.access.virtuagym.presenter.AccessPresenter
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import javax.inject.Inject

/**
 * Sign-up of a club member: the identifiers the club asks for (its settings say which), email and
 * password are checked here, then the access presenter creates the account.
 */
class CmaCustomRegistrationPresenter @Inject constructor(
    val accessPresenter: AccessPresenter,
    val analyticsInteractor: FirebaseAnalyticsInteractor,
    val navigator: Navigator,
    private val clubSettings: ClubSettings
) : AccessPresenter.Host {

    /**
     * Assigned by the host before any handler; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var view: View

    /**
     * Null when the club asks for no such identifier; addIdentifier then adds nothing for it.
     */
    fun primaryIdentifierType(): ClubMemberIdentifier.Type? = clubSettings.primaryIdentifierType

    fun secondaryIdentifierType(): ClubMemberIdentifier.Type? = clubSettings.secondaryIdentifierType

    /** Opens the picker on the birthday given so far, else on today. */
    fun onBirthdayPickerOpenTriggered() {
        val calendar = Calendar.getInstance()
        // An empty or unparseable field leaves the calendar on the current moment.
        parseBirthday(birthdayField())?.let { calendar.time = it }
        view.showBirthdayPicker(calendar)
    }

    fun onBirthdayChanged(date: Date) {
        val text = birthdayFormat().format(date)
        // Whenever the primary identifier is not BIRTHDAY, the date text goes to the secondary
        // field, whatever that field's type.
        if (primaryIdentifierType() == ClubMemberIdentifier.Type.BIRTHDAY) {
            view.setPrimaryIdentifier(text)
        } else {
            view.setSecondaryIdentifier(text)
        }
    }

    /** Checks the form, marks every wrong field, and registers when all is right. */
    fun onSignupPressed(isProvidedCustomRegistration: Boolean) {
        // Earlier error marks are cleared first, so only this run's errors remain.
        view.clearErrors()
        val email = view.getEmail().trim()
        val password = view.getPassword()
        var valid = true
        val identifiers = mutableListOf<ClubMemberIdentifier>()
        // Without custom registration the identifier list stays empty and only email and password
        // are checked and sent.
        if (isProvidedCustomRegistration) {
            valid = addIdentifier(identifiers, primaryIdentifierType(), view.getPrimaryIdentifier(), email) {
                view.showPrimaryIdentifierError()
            }
            // The call sits left of && so it runs even when the primary check failed; with the
            // operands swapped, a failed primary would skip the secondary's check and its error.
            valid = addIdentifier(identifiers, secondaryIdentifierType(), view.getSecondaryIdentifier(), email) {
                view.showSecondaryIdentifierError()
            } && valid
        }
        // An email longer than 60 characters fails even when it matches the address pattern.
        if (email.length > MAX_CHARACTERS_EMAIL || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            view.showEmailError()
            valid = false
        }
        // The length must lie in 6..30 inclusive. The confirmation is compared only once the
        // length passes, so at most one password error shows. Example: "abc12" (5 characters)
        // shows the requirements and never reaches the mismatch check.
        if (password.length !in MIN_CHARACTERS_PASSWORD..MAX_CHARACTERS_PASSWORD) {
            view.showPasswordRequirements()
            valid = false
        } else if (password != view.getConfirmPassword()) {
            view.showPasswordMismatch()
            valid = false
        }
        // Registration runs only when every check above passed.
        if (valid) {
            accessPresenter.register(email, password, identifiers)
        }
    }

    /** The member already has an account: signs in with the email and password typed. */
    fun onLoginClicked() {
        // The email is trimmed as in sign-up; the password is passed exactly as typed.
        accessPresenter.loginPresenter.login(view.getEmail().trim(), view.getPassword())
    }

    /**
     * Adds the identifier of [type] (none asked for: null) to [identifiers]; false, after [showError],
     * where the [input] does not fit the type. The email identifier is the email itself.
     */
    private fun addIdentifier(identifiers: MutableList<ClubMemberIdentifier>, type: ClubMemberIdentifier.Type?,
                              input: String, email: String, showError: () -> Unit): Boolean {
        // Example: an onlyDigits type with input " 12a " trims to "12a", fails the digit check,
        // shows the error and returns false, while " 123 " adds "123".
        if (type == null) return true
        // Such a type is added even when the email is invalid, because the email check in
        // onSignupPressed later keeps registration from running.
        if (!type.hasIdentifierInputField) {
            identifiers += ClubMemberIdentifier(type, email)
            return true
        }
        val value = input.trim()
        // Empty input always fails. A birthday must also parse strictly, so "2020-02-30" is
        // rejected while "2020-02-29" passes.
        val fits = value.isNotEmpty() && (!type.onlyDigits || value.all { it.isDigit() }) &&
            (type != ClubMemberIdentifier.Type.BIRTHDAY || parseBirthday(value) != null)
        if (!fits) {
            showError()
            return false
        }
        identifiers += ClubMemberIdentifier(type, value)
        return true
    }

    private fun birthdayField(): String =
        if (primaryIdentifierType() == ClubMemberIdentifier.Type.BIRTHDAY) view.getPrimaryIdentifier() else view.getSecondaryIdentifier()

    /**
     * Unparseable text, including an empty field, yields null instead of a ParseException.
     */
    private fun parseBirthday(text: String): Date? = try {
        birthdayFormat().parse(text)
    } catch (e: ParseException) {
        null
    }

    /**
     * A new formatter is built on every call, so no SimpleDateFormat instance is shared. Locale.US
     * keeps the digits ASCII in any device language, and non-lenient parsing rejects out-of-range
     * days and months.
     */
    private fun birthdayFormat() = SimpleDateFormat(BIRTHDAY_PATTERN, Locale.US).apply { isLenient = false }

    /**
     * The form screen's contract: beyond AccessPresenter.View it supplies the field reads, the
     * field writes and the error marks this presenter uses.
     */
    interface View : AccessPresenter.View {
        fun initIdentifierInputFields(primaryIdentifierType: ClubMemberIdentifier.Type?,
                                      secondaryIdentifierType: ClubMemberIdentifier.Type?)
        fun clearErrors()
        fun clearFields()
        fun setIdentifiers(identifiers: List<ClubMemberIdentifier>)
        fun showEmailError()
        fun showPrimaryIdentifierError()
        fun showSecondaryIdentifierError()
        fun showPasswordMismatch()
        fun showPasswordRequirements()
        fun showBirthdayPicker(calendar: Calendar)
        fun setPrimaryIdentifier(text: String)
        fun setSecondaryIdentifier(text: String)
        fun setEmail(email: String)
        fun setPassword(password: String)
        fun getEmailExtra(): String?
        fun getPasswordExtra(): String?
        fun getPrimaryIdentifier(): String
        fun getSecondaryIdentifier(): String
        fun getEmail(): String
        fun getPassword(): String
        fun getConfirmPassword(): String
    }

    /**
     * These bound the checks in onSignupPressed: password length 6 to 30, email length at most 60
     * characters.
     */
    companion object {
        private const val MIN_CHARACTERS_PASSWORD = 6
        private const val MAX_CHARACTERS_PASSWORD = 30
        private const val MAX_CHARACTERS_EMAIL = 60
        /** Birthdays are given and sent as ISO dates. */
        private const val BIRTHDAY_PATTERN = "yyyy-MM-dd"
    }
}
