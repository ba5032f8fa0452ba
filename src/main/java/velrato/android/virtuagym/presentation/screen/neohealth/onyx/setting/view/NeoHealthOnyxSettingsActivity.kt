/*
 * Shows and edits the user's gender, birthday, height and activity level on a device settings
 * screen, acting as the View of NeoHealthOnyxSettingsPresenter. onCreate wires each setting row to
 * a SettingRowClickListener tagged with a presenter constant, attaches itself to the presenter and
 * asks it to load the current settings, which are drawn by renderSettings. When a dialog returns a
 * value, the value is posted to NeoHealthSettingsBus rather than handed to the presenter. The bus
 * listeners registered in onResume then pass it on through PresenterActionCallback. The
 * presenter's compositeSubscription is shared by onResume and onPause and holds those listeners
 * only while the screen is resumed.
 */
package velrato.android.virtuagym.presentation.screen.neohealth.onyx.setting.view

import android.app.Dialog
import android.os.Bundle

import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

import settingactions.PresenterActionCallback

import velrato.android.common.data.Gender
import velrato.android.common.data.analytics.AnalyticsScreen
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.domain.UserDetails
import velrato.android.common.domain.branding.AccentColor
import velrato.android.common.domain.branding.PrimaryColor
import velrato.android.common.domain.conversion.DateFormatter
import velrato.android.common.extensions.gone
import velrato.android.common.extensions.setPaddingWithToolbar
import velrato.android.common.presentation.base.BaseActivity
import velrato.android.common.presentation.widget.dialog.DialogFactory
import velrato.android.common.presentation.widget.dialog.base.OkCancelDialog
import velrato.android.common.presentation.widget.dialog.date.DatePickerDialog
import velrato.android.common.presentation.widget.dialog.gender.GenderDialog
import velrato.android.common.presentation.widget.dialog.height.UserHeightDialog
import velrato.android.features.neohealth.domain.model.onyx.model.NeoHealthOnyxActivityLevel
import velrato.android.features.neohealth.domain.model.onyx.model.NeoHealthOnyxSe
import velrato.android.libraries.bluetooth.BluetoothDeviceScanner
import velrato.android.virtuagym.data.injection.Injector
import velrato.android.virtuagym.presentation.screen.neohealth.onyx.setting.model.NeoHealthOnyxSettings
import velrato.android.virtuagym.presentation.screen.neohealth.onyx.setting.presenter.NeoHealthOnyxSettingsPresenter
import velrato.android.virtuagym.presentation.screen.neohealth.onyx.setting.presenter.NeoHealthOnyxSettingsPresenter.Companion.ACTIVITY_LEVEL
import velrato.android.virtuagym.presentation.screen.neohealth.onyx.setting.presenter.NeoHealthOnyxSettingsPresenter.Companion.BIRTHDAY
import velrato.android.virtuagym.presentation.screen.neohealth.onyx.setting.presenter.NeoHealthOnyxSettingsPresenter.Companion.GENDER
import velrato.android.virtuagym.presentation.screen.neohealth.onyx.setting.presenter.NeoHealthOnyxSettingsPresenter.Companion.HEIGHT
import velrato.android.virtuagym.presentation.screen.neohealth.onyx.setting.presenter.NeoHealthOnyxSettingsPresenter.Companion.MEASURE
import velrato.android.virtuagym.presentation.screen.neohealth.setting.NeoHealthSettingsBus
import velrato.android.virtuagym.pro.base54.R

import settingclicks.SettingRowClickListener

import java.util.Calendar

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_device_settings_neo_health_onyx.*

class NeoHealthOnyxSettingsActivity : BaseActivity(), NeoHealthOnyxSettingsPresenter.View {

    // Used only as the accent color of the birthday date picker.
    @Inject
    lateinit var accentColor: AccentColor
    @Inject
    lateinit var dateFormatter: DateFormatter
    @Inject
    lateinit var dialogFactory: DialogFactory
    // Only its login state is read here, to hide the measure button for logged-out users.
    @Inject
    lateinit var userDetails: UserDetails
    @Inject
    lateinit var neoHealthOnyxSe: NeoHealthOnyxSe
    @Inject
    lateinit var presenter: NeoHealthOnyxSettingsPresenter
    // Used only to color the header text in onCreate.
    @Inject
    lateinit var primaryColor: PrimaryColor

    private val bluetoothDeviceScanner by lazy { BluetoothDeviceScanner(this) }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device_settings_neo_health_onyx)

        // Injection must run before primaryColor is read below and before any other injected field
        // is used. Reading a lateinit field earlier throws.
        Injector.obtain(this).inject(this)

        toolbar.setTitle(R.string.device_settings)
        setSupportActionBar(toolbar)
        displayBackArrow(toolbar)
        scroll_view.setPaddingWithToolbar(toolbar)
        setSystemUI(SystemUiDisplayOptions.WHITE_STATUSBAR_REGULAR_NAV)
        setNavigationBarColor(R.color.white_fifty_percent_alpha, screen_container)

        device_setting_header.setTextColor(primaryColor.getColor())
        // Each row listener gets this activity and one of the presenter's constants, so the
        // constant identifies which setting a click is for.
        device_setting_gender_container.setOnClickListener(SettingRowClickListener(this, GENDER))
        device_setting_birthday_container.setOnClickListener(SettingRowClickListener(this, BIRTHDAY))
        device_setting_height_container.setOnClickListener(SettingRowClickListener(this, HEIGHT))
        device_setting_activity_level_container.setOnClickListener(SettingRowClickListener(this, ACTIVITY_LEVEL))
        device_measure_now.setOnClickListener(SettingRowClickListener(this, MEASURE))

        // The measure button is hidden rather than disabled, and the setting rows stay usable for
        // logged-out users.
        if (!userDetails.isLoggedIn) {
            device_measure_now.gone()
        }

        // presenter.view is read just below for the freemium checks, so it must be assigned first.
        presenter.view = this
        presenter.interactor.initialize()
        setImage(R.drawable.neo_health_onyx_detail)

        // Freemium restrictions grey out the gender, birthday and height rows and make them
        // unclickable. The activity level row and measure button are left alone. Values still
        // render afterwards because only clickability and colors change.
        if (presenter.userDetails.showFreemiumRestrictions()) {
            presenter.view.disableGenderSetting()
            presenter.view.disableBirthdaySetting()
            presenter.view.disableHeightSetting()
        }

        presenter.loadCurrentSettings()
    }

    override fun onResume() {
        super.onResume()

        // Dialog results only arrive through these bus listeners. Because they are added here and
        // removed in onPause, a result posted while the screen is paused is not handled.
        presenter.compositeSubscription.add(presenter.getBus().addListenerForEvent(NeoHealthSettingsBus.onEditGenderOkClickedObservable, PresenterActionCallback(presenter, GENDER)))
        presenter.compositeSubscription.add(presenter.getBus().addListenerForEvent(NeoHealthSettingsBus.onEditHeightOkClickedObservable, PresenterActionCallback(presenter, HEIGHT)))
        presenter.compositeSubscription.add(presenter.getBus().addListenerForEvent(NeoHealthSettingsBus.onEditBirthdayOkClickedObservable, PresenterActionCallback(presenter, BIRTHDAY)))
        presenter.compositeSubscription.add(presenter.getBus().addListenerForEvent(NeoHealthSettingsBus.onEditActivityLevelOkClickedObservable, PresenterActionCallback(presenter, ACTIVITY_LEVEL)))

        // Runs on every resume, so coming back from the background is tracked as another screen
        // view.
        presenter.analyticsInteractor.trackScreen(AnalyticsScreen.NEO_HEALTH_ONYX_SETTINGS)
    }

    override fun onPause() {
        super.onPause()

        // Clearing drops every listener added in onResume, so repeated resumes do not stack
        // duplicate listeners that would handle one dialog result several times.
        presenter.compositeSubscription.clear()
    }

    override fun renderSettings(settings: NeoHealthOnyxSettings) {
        // A null birthday shows "-". Otherwise the date is formatted with _1_01_1970_HYPHENATED
        // and followed by the age in parentheses, so an age of 44 gives "<formatted date> (44)".
        val birthdayText = if (settings.birthday == null) "-" else "${dateFormatter.getDate(DateFormatter.DateFormat._1_01_1970_HYPHENATED, settings.birthday)} (${settings.age})"
        device_setting_birthday.text = birthdayText
        setGender(settings.gender)
        setHeightFormatted(settings.heightFormatted)
        setActivityLevel(settings.activityLevel)
    }

    override fun setImage(@DrawableRes drawableResId: Int) {
        image.setImageResource(drawableResId)
    }

    override fun setGender(gender: Gender?) {
        // A null gender shows "-". Otherwise the text is the string resource named by the gender's
        // nameResId.
        device_setting_gender.text = gender?.run { resources.getString(nameResId) } ?: run { "-" }
    }

    override fun disableGenderSetting() {
        // Only clickability and text colors change, and the current value stays on screen.
        device_setting_gender_container.setClickable(false)
        device_setting_gender_label.setTextColor(ContextCompat.getColor(this, R.color.fg_text_secondary))
        device_setting_gender.setTextColor(ContextCompat.getColor(this, R.color.fg_text_secondary))
    }

    override fun setHeightFormatted(userHeightFormatted: String) {
        device_setting_height.text = userHeightFormatted
    }

    override fun disableHeightSetting() {
        // Same greying as the gender row, applied to the height label and value.
        device_setting_height_container.setClickable(false)
        device_setting_height_label.setTextColor(ContextCompat.getColor(this, R.color.fg_text_secondary))
        device_setting_height.setTextColor(ContextCompat.getColor(this, R.color.fg_text_secondary))
    }

    override fun setActivityLevel(activityLevel: NeoHealthOnyxActivityLevel?) {
        // A null activity level shows "-". Otherwise its activityLevelResId string is shown.
        device_setting_activity_level.text = activityLevel?.run { resources.getString(activityLevelResId) } ?: run { "-" }
    }

    override fun disableBirthdaySetting() {
        // Same greying as the gender row, applied to the birthday label and value.
        device_setting_birthday_container.setClickable(false)
        device_setting_birthday_label.setTextColor(ContextCompat.getColor(this, R.color.fg_text_secondary))
        device_setting_birthday.setTextColor(ContextCompat.getColor(this, R.color.fg_text_secondary))
    }

    override fun showMeasureError() {
        // A single message dialog from dialogFactory, and nothing is retried here.
        val message = resources.getString(R.string.measure_error_fitness_app)
        dialogFactory.createMessageDialog(message).show()
    }

    override fun showGenderDialog(gender: Gender) {
        GenderDialog(this, gender, object : GenderDialog.GenderSelectedListener {
            override fun onSelected(gender: Gender) {
                // The chosen gender goes to the bus, not to the presenter. It reaches the
                // presenter only while the onResume listener for this observable is registered.
                presenter.getBus().onEvent(NeoHealthSettingsBus.onEditGenderOkClickedObservable, gender)
            }
        }).show()
    }

    override fun showHeightDialog() {
        val listener = object : OkCancelDialog.Listener {
            override fun onOkClicked(dialog: Dialog?) {
                // The cast assumes the dialog handed back is the UserHeightDialog created below,
                // and any other type throws ClassCastException. The height is read before
                // dismissing.
                val heightDialog = dialog as UserHeightDialog
                val height = heightDialog.userHeight

                presenter.getBus().onEvent(NeoHealthSettingsBus.onEditHeightOkClickedObservable, height)
                heightDialog.dismiss()
            }

            override fun onCancelClicked(dialog: Dialog?) {
                // Cancel here uses cancel(), while the birthday dialog uses dismiss(). On an
                // Android Dialog, cancel() also fires any cancel listener before dismissing.
                dialog?.cancel()
            }
        }

        val dialog = UserHeightDialog(this)
        dialog.listener = listener
        dialog.show()
    }

    override fun showBirthdayDialog(birthday: Timestamp?) {
        val listener = object : OkCancelDialog.Listener {
            override fun onOkClicked(dialog: Dialog?) {
                val datePickerDialog = dialog as DatePickerDialog
                val dateOfBirthCalendar = datePickerDialog.calendar

                // The picker's Calendar object itself is posted, carrying the selected day, month
                // and year to the presenter.
                presenter.getBus().onEvent(NeoHealthSettingsBus.onEditBirthdayOkClickedObservable, dateOfBirthCalendar)
                datePickerDialog.dismiss()
            }

            override fun onCancelClicked(dialog: Dialog?) {
                dialog?.dismiss()
            }

        }

        val dialog = DatePickerDialog(this)
        dialog.listener = listener

        // The default used when no birthday is known is 1 January 1980 in the current year's
        // calendar instance. The time of day is kept from now because hour, minute and second are
        // not reset.
        val defaultDateCalendar = Calendar.getInstance()
        defaultDateCalendar.set(Calendar.DAY_OF_MONTH, 1)
        defaultDateCalendar.set(Calendar.MONTH, Calendar.JANUARY)
        defaultDateCalendar.set(Calendar.YEAR, 1980)

        // A known birthday's calendar takes priority over the 1980 default.
        dialog.calendar = birthday?.calendar ?: run { defaultDateCalendar }
        dialog.dialogAccentColor = accentColor.getColor()
        dialog.termsAndConditionsVisible = true
        dialog.show()
    }

    override fun showActivityLevelDialog(activityLevel: NeoHealthOnyxActivityLevel?) {
        // As with the other dialogs, the picked level is posted to the bus and not to the
        // presenter.
        val dialog = NeoHealthOnyxActivityLevelDialog(this, object : NeoHealthOnyxActivityLevelDialog.OnActivityLevelPickedListener {
            override fun onActivityLevelPicked(value: NeoHealthOnyxActivityLevel) {
                presenter.getBus().onEvent(NeoHealthSettingsBus.onEditActivityLevelOkClickedObservable, value)
            }
        })

        // The current level, which may be null, is set after construction so the dialog can show
        // it before the user picks.
        dialog.activityLevel = activityLevel
        dialog.show()
    }

    override fun finish() {
        super.finish()
        // Replaces the default exit transition with these two animation resources. It is called
        // right after super.finish() so that it applies to this exit.
        overridePendingTransition(R.anim.push_in_from_background_right, R.anim.push_out_to_right)
    }

    companion object
}
