/*
 * Runs a sign-up form with up to two club-member identifier fields, an email, a password and a
 * password confirmation, acting as the View of CmaCustomRegistrationPresenter. onCreate injects
 * dependencies, sets input filters and chains the keyboard Done actions from field to field. It
 * then makes itself the presenter's view and asks the presenter for the identifier types, which
 * decide which identifier fields appear and how they behave. The getters and the show and set
 * methods fulfil the presenter's View contract, so the activity renders state and the presenter
 * decides it. Resume and pause are forwarded to the access presenter's login presenter.
 */
package velrato.android.virtuagym.presentation.screen.cma.customaccess.registration.view

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.SpannableString
import android.text.method.LinkMovementMethod

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.GoogleApiAvailabilityLight

import velrato.android.common.data.analytics.AnalyticsScreen
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.domain.model.club.member.ClubMemberIdentifier
import velrato.android.common.extensions.configureScrolling
import velrato.android.common.extensions.visible
import velrato.android.common.presentation.base.BaseActivity
import velrato.android.common.presentation.keyboard.AdjustResizeKeyboardHelper
import velrato.android.common.presentation.widget.dialog.DialogFactory
import velrato.android.common.presentation.widget.dialog.base.OkCancelDialog
import velrato.android.common.presentation.widget.dialog.date.DatePickerDialog
import velrato.android.common.presentation.widget.edittext.CustomInputFilter
import velrato.android.common.presentation.widget.edittext.InputFilterType
import velrato.android.common.presentation.widget.edittext.InputTypedEditText
import velrato.android.common.presentation.widget.edittext.RoundedCornersInputEditText
import velrato.android.common.presentation.widget.text.AgreementOfUseSpanGenerator
import velrato.android.virtuagym.BuildFlavourConfig
import velrato.android.virtuagym.data.injection.Injector
import velrato.android.virtuagym.presentation.screen.access.virtuagym.presenter.AccessPresenter
import velrato.android.virtuagym.presentation.screen.cma.customaccess.registration.model.CmaCustomRegistrationInfo
import velrato.android.virtuagym.presentation.screen.cma.customaccess.registration.presenter.CmaCustomRegistrationPresenter
import velrato.android.virtuagym.pro.base54.R

import kotlinx.android.synthetic.main.activity_cma_connect_account_register.*

import java.util.Calendar

import javax.inject.Inject

class CmaCustomRegistrationActivity : BaseActivity(), CmaCustomRegistrationPresenter.View {

    @Inject
    lateinit var keyboardHelper: AdjustResizeKeyboardHelper

    @Inject
    lateinit var presenter: CmaCustomRegistrationPresenter

    @Inject
    lateinit var dialogFactory: DialogFactory

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cma_connect_account_register)
        // Injection must come before attachTo and before any use of the presenter or
        // dialogFactory, since lateinit properties throw if read before they are assigned.
        Injector.obtain(this).inject(this)
        keyboardHelper.attachTo(this)

        // Setup Toolbar
        setSupportActionBar(toolbar)
        displayCancel(toolbar)
        supportActionBar?.setTitle(R.string.create_account)

        setSystemUI(BaseActivity.SystemUiDisplayOptions.WHITE_STATUSBAR_REGULAR_NAV)

        scroll_view.configureScrolling()
        // Email input is limited to characters the EMAIL filter allows and capped at 60. Done on
        // this field moves focus to the password field, which in turn moves to the confirmation.
        email_edit_text.inputFilters = arrayOf(CustomInputFilter(InputFilterType.EMAIL), InputFilter.LengthFilter(60))
        email_edit_text.inputTypes = InputTypedEditText.CustomInputType.EMAIL
        email_edit_text.onActionDoneListener = object : InputTypedEditText.OnActionDoneListener {
            override fun onActionDone() {
                password_edit_text.editText.requestFocus()
            }
        }

        password_edit_text.apply {
            // The same constants cap the input length and format the requirements hint, so a 31st
            // character is rejected while the hint still reads 6 to 30.
            inputFilters = arrayOf(CustomInputFilter(InputFilterType.NO_EMOJI), InputFilter.LengthFilter(MAX_CHARACTERS_PASSWORD))
            inputTypes = InputTypedEditText.CustomInputType.PASSWORD
            mandatoryText = getString(R.string.password_requirements, MIN_CHARACTERS_PASSWORD,
                MAX_CHARACTERS_PASSWORD)
            onActionDoneListener = object : InputTypedEditText.OnActionDoneListener {
                override fun onActionDone() {
                    confirm_password_edit_text.editText.requestFocus()
                }
            }
        }

        confirm_password_edit_text.apply {
            inputFilters = arrayOf(CustomInputFilter(InputFilterType.NO_EMOJI), InputFilter.LengthFilter(MAX_CHARACTERS_PASSWORD))
            inputTypes = InputTypedEditText.CustomInputType.PASSWORD
            onActionDoneListener = object : InputTypedEditText.OnActionDoneListener {
                override fun onActionDone() {
                    // Done on the last field submits exactly as the sign-up button does, with the
                    // same flag.
                    presenter.onSignupPressed(isProvidedCustomRegistration = true)
                }
            }
        }

        // Each of the three lambdas routes one link in the agreement text to a navigator screen.
        // LinkMovementMethod below is what lets the clickable spans react to taps.
        val agreementOfUse: SpannableString = AgreementOfUseSpanGenerator.create(this,
            { presenter.navigator.showGymPrivacyPolicy() }, { presenter.navigator.showTermsOfUse() },
            { presenter.navigator.showLicense() }, AgreementOfUseSpanGenerator.Style.UNDERLINE)
        agreement_of_use.text = agreementOfUse
        agreement_of_use.movementMethod = LinkMovementMethod.getInstance()

        sign_up_button.setOnClickListener { presenter.onSignupPressed(isProvidedCustomRegistration = true) }

        presenter.apply {
            // Inside apply, this is the presenter, so the activity is named explicitly. The
            // prefill calls below go through presenter.view and depend on this assignment coming
            // first.
            this.view = this@CmaCustomRegistrationActivity
            accessPresenter.attach(this)
            // Extras are optional, and a missing email or password leaves its field untouched.
            view.getEmailExtra()?.let {
                view.setEmail(it)
            }
            view.getPasswordExtra()?.let {
                view.setPassword(it)
            }
            // The presenter supplies both identifier types, and either may be null, meaning that
            // field gets no input.
            val primaryIdentifierType = primaryIdentifierType()
            val secondaryIdentifierType = secondaryIdentifierType()
            initIdentifierInputFields(primaryIdentifierType, secondaryIdentifierType)
        }
    }

    override fun initIdentifierInputFields(primaryIdentifierType: ClubMemberIdentifier.Type?,
                                           secondaryIdentifierType: ClubMemberIdentifier.Type?) {
        // A null secondary type counts as having no field, so Done on the primary then jumps
        // straight to email.
        val hasSecondaryIdentifierInputField = secondaryIdentifierType?.hasIdentifierInputField ?: false

        val focusOnEmail: () -> Unit = {
            email_edit_text.editText.requestFocus()
        }
        val focusOnSecondIdentifier: () -> Unit = {
            secondary_identifier_edit_text.editText.requestFocus()
        }
        val imeListener = if (hasSecondaryIdentifierInputField) {
            focusOnSecondIdentifier
        } else {
            focusOnEmail
        }

        // The primary field's Done goes to the secondary field when one exists, otherwise to
        // email. The secondary field's Done always goes to email.
        initIdentifierField(primaryIdentifierType, primary_identifier_edit_text, imeListener)
        initIdentifierField(secondaryIdentifierType, secondary_identifier_edit_text, focusOnEmail)
    }

    fun initIdentifierField(identifierType: ClubMemberIdentifier.Type?, editText: RoundedCornersInputEditText,
                            imeListener: () -> Unit) {
        // A null type yields neither an input field nor a numeric keyboard. Only types with an
        // input field get filters, listeners and visible() below.
        val hasIdentifierInputField = identifierType?.hasIdentifierInputField ?: false
        val showNumKeyBoard = identifierType?.onlyDigits ?: false

        if (hasIdentifierInputField) {
            if (showNumKeyBoard) {
                editText.inputTypes = InputTypedEditText.CustomInputType.NUMBERS
            }
            // Identifiers take up to 255 characters with emoji filtered out, and the numeric
            // keyboard is set only when the type is digits-only.
            editText.inputFilters = arrayOf(CustomInputFilter(InputFilterType.NO_EMOJI),
                InputFilter.LengthFilter(255))
            editText.onActionDoneListener = object : InputTypedEditText.OnActionDoneListener {
                override fun onActionDone() {
                    imeListener()
                }
            }
            when (identifierType) {
                // We want an input field that acts like a date picker.
                // In order to achieve this we create an inputField that shows no keyboard and
                // just opens a DatePicker on click.
                ClubMemberIdentifier.Type.BIRTHDAY -> {
                    with(editText.editText) {
                        this.showSoftInputOnFocus = false
                        this.isCursorVisible = false
                        this.setOnClickListener {
                            presenter.onBirthdayPickerOpenTriggered()
                        }
                        setOnFocusChangeListener { _, hasFocus ->
                            if (hasFocus) {
                                // Focus is dropped as soon as it arrives, so the field never keeps
                                // focus and the next time it gains focus the picker opens again.
                                currentFocus?.clearFocus()
                                presenter.onBirthdayPickerOpenTriggered()
                            }
                        }
                    }
                }
                else -> {
                    // nop
                }
            }

            editText.visible()
        } else {
            // No input field is needed for email in this context. Therefore, we map the infotext of the identifier field
            // to the email text view.
            if (identifierType == ClubMemberIdentifier.Type.EMAIL) {
                email_edit_text.infoText = editText.infoText
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a canceled result for request code 28 that carries registration info is handled. A
        // null intent or a missing extra falls through to super.
        if (requestCode == 28 && resultCode == Activity.RESULT_CANCELED) {
            val possibleRegistrationInfo = data?.getSerializableExtra("extra_registration_info") as CmaCustomRegistrationInfo?
            if (possibleRegistrationInfo != null) {
                with(presenter) {
                    // Every field is emptied first, then only the identifiers are refilled, so
                    // email and passwords come back blank.
                    view.clearFields()
                    view.setIdentifiers(possibleRegistrationInfo.identifiers)
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun finish() {
        super.finish()
        // The exit animation is set after super.finish, so it applies to this activity's closing
        // transition.
        overridePendingTransition(R.anim.push_in_from_background_right, R.anim.push_out_to_right)
    }

    override fun onResume() {
        super.onResume()
        with(presenter) {
            // Each resume notifies the login presenter and records the screen view again.
            accessPresenter.loginPresenter.onResume()
            analyticsInteractor.trackScreen(AnalyticsScreen.CMA_SIGNUP_CONNECT)
        }
    }

    override fun onPause() {
        super.onPause()
        with(presenter.accessPresenter) {
            loginPresenter.onPause()
            // Clearing the access presenter's subscriptions on pause stops pending work from
            // calling back into a paused activity.
            subscriptions.clear()
        }
    }
    override fun getAccessSettings(): AccessPresenter.Settings {
        val builder = AccessPresenter.Settings.builder
        // Smart Lock is turned on only when all three hold: the intent extra, which defaults to
        // true, the flavour not disabling it, and Google Play services reporting SUCCESS. Custom
        // access is set in every case.
        val enableSmart = intent.getBooleanExtra("extra_use_google_smart_lock", true) &&
                !BuildFlavourConfig.disableSmartLock &&
                GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this,
                    GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE) == ConnectionResult.SUCCESS
        if (enableSmart) {
            builder.setSmartLockEnabled(true)
            builder.setSmartLockPrompt(true)
        }
        builder.setCustomAccess(true)
        return builder.build()
    }

    /**
     * Resets the error state of all five fields, whether or not they are visible.
     */
    override fun clearErrors() {
        primary_identifier_edit_text.clearError()
        secondary_identifier_edit_text.clearError()
        email_edit_text.clearError()
        password_edit_text.clearError()
        confirm_password_edit_text.clearError()
    }

    override fun clearFields() {
        primary_identifier_edit_text.inputText = ""
        secondary_identifier_edit_text.inputText = ""
        email_edit_text.inputText = ""
        password_edit_text.inputText = ""
        confirm_password_edit_text.inputText = ""
    }

    override fun setIdentifiers(identifiers: List<ClubMemberIdentifier>) {
        // Position decides the target field: index 0 goes to primary and index 1 to secondary.
        // With three identifiers the third is ignored, and an identifier whose type has no input
        // field is skipped even at index 0 or 1.
        identifiers.forEachIndexed { index, identifier ->
            val editText = when (index) {
                0 -> primary_identifier_edit_text
                1 -> secondary_identifier_edit_text
                else -> null
            }
            if (identifier.type.hasIdentifierInputField && editText != null) {
                editText.inputText = identifier.value
            }
        }
    }

    override fun showErrorDialog(errorResId: Int) {
        dialogFactory.createErrorDialog(errorResId).show()
    }

    override fun showEmailError() {
        email_edit_text.showErrorRes(R.string.email_invalid)
    }

    /**
     * The primary and secondary identifiers share the same generic invalid-data message.
     */
    override fun showPrimaryIdentifierError() {
        primary_identifier_edit_text.showErrorRes(R.string.error_invalid_data)
    }

    /**
     * A mismatch marks both password fields with the same message.
     */
    override fun showPasswordMismatch() {
        password_edit_text.showErrorRes(R.string.password_mismatch)
        confirm_password_edit_text.showErrorRes(R.string.password_mismatch)
    }

    override fun showSecondaryIdentifierError() {
        secondary_identifier_edit_text.showErrorRes(R.string.error_invalid_data)
    }

    /**
     * The picker opens on the given calendar, and future dates are blocked by setting now as the
     * maximum. OK sends the chosen date to the presenter before dismissing, while Cancel only
     * cancels.
     */
    override fun showBirthdayPicker(calendar: Calendar) {
        val birthdayPickerDialog = dialogFactory.createDatePickerDialog()
        birthdayPickerDialog.listener = object : OkCancelDialog.Listener {
            override fun onOkClicked(dialog: Dialog?) {
                val date = (dialog as DatePickerDialog).calendar.time
                presenter.onBirthdayChanged(date)
                dialog.dismiss()
            }

            override fun onCancelClicked(dialog: Dialog?) {
                dialog?.cancel()
            }
        }
        birthdayPickerDialog.calendar = calendar
        birthdayPickerDialog.maxDate = Timestamp.now()
        birthdayPickerDialog.isDateLimitEnabled = true
        birthdayPickerDialog.show()
    }

    override fun showNetworkError() {
        val header = getString(R.string.signuplogin_error_network)
        val body = getString(R.string.signuplogin_error_network_message)
        // Uses a plain message dialog with a fixed header and body rather than the error dialog
        // used for resource-based errors.
        dialogFactory.createMessageDialog(header, body).show()
    }

    /**
     * The full requirements text appears only under the password field. The confirmation field
     * shows just its error state.
     */
    override fun showPasswordRequirements() {
        val errorText = getString(R.string.password_requirements, MIN_CHARACTERS_PASSWORD,
            MAX_CHARACTERS_PASSWORD)
        password_edit_text.showErrorText(errorText)
        confirm_password_edit_text.showErrorState()
    }

    override fun setPrimaryIdentifier(text: String) {
        primary_identifier_edit_text.inputText = text
    }

    override fun setSecondaryIdentifier(text: String) {
        secondary_identifier_edit_text.inputText = text
    }

    override fun setEmail(email: String) {
        email_edit_text.inputText = email
    }

    /**
     * Returns null when the intent carries no email extra, which onCreate treats as nothing to
     * prefill.
     */
    override fun getEmailExtra(): String? {
        return intent.getStringExtra("extra_email")
    }

    override fun setPassword(password: String) {
        password_edit_text.inputText = password
    }

    override fun showLoginPrompt(message: Int) {
        // The prompt has no title and a Login action. OK forwards to the presenter and then
        // dismisses, while Cancel only dismisses.
        dialogFactory.createPromptDialog(null, message, R.string.action_login).apply {
            listener = object : OkCancelDialog.Listener {
                override fun onOkClicked(dialog: Dialog?) {
                    presenter.onLoginClicked()
                    dialog?.dismiss()
                }

                override fun onCancelClicked(dialog: Dialog?) {
                    dialog?.dismiss()
                }
            }
        }.show()
    }

    /**
     * These getters return the current field text, which the presenter reads.
     */
    override fun getPrimaryIdentifier(): String = primary_identifier_edit_text.inputText

    override fun getSecondaryIdentifier(): String = secondary_identifier_edit_text.inputText

    override fun getEmail(): String = email_edit_text.inputText

    override fun getPassword(): String = password_edit_text.inputText

    /**
     * Like the email extra, this is null when absent, and the password field then stays as laid
     * out.
     */
    override fun getPasswordExtra(): String? {
        return intent.getStringExtra("extra_password")
    }

    override fun getConfirmPassword(): String = confirm_password_edit_text.inputText

    companion object {
        /** Format the requirement messages and cap the length of both password fields. */
        private const val MIN_CHARACTERS_PASSWORD = 6
        private const val MAX_CHARACTERS_PASSWORD = 30
    }
}
