/*
 * Reads settings through the interactor, writes confirmed changes straight into UserDetails and
 * re-renders after each one. Measuring is the only asynchronous path: the scale reading is
 * converted to the user's weight unit and saved as a body metric on the io scheduler. It is then
 * stored as the user's weight on the main thread.
 */
package velrato.android.virtuagym.presentation.screen.neohealth.onyx.setting.presenter

import androidx.annotation.DrawableRes
import kotlinx.coroutines.runBlocking
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription
import velrato.android.common.data.Gender
import velrato.android.common.data.analytics.FirebaseAnalyticsInteractor
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.data.unit.Weight
import velrato.android.common.data.unit.WeightUnit
import velrato.android.common.domain.UserDetails
import velrato.android.common.domain.conversion.WeightConverter
import velrato.android.common.domain.model.bodymetric.BodyMetricWeightInteractor
import velrato.android.features.neohealth.domain.interactor.NeoHealthOnyxSettingsInteractor
import velrato.android.features.neohealth.domain.model.onyx.model.NeoHealthOnyxActivityLevel
import velrato.android.virtuagym.presentation.screen.neohealth.onyx.setting.model.NeoHealthOnyxSettings
import velrato.android.virtuagym.presentation.screen.neohealth.setting.NeoHealthSettingsBus
import java.util.Calendar
import javax.inject.Inject

/**
 * The scale's settings screen: shows the user's settings, opens their dialogs, saves what the dialogs
 * confirm into the user's profile and starts measurements. Settings are numbered [GENDER], [BIRTHDAY],
 * [HEIGHT], [ACTIVITY_LEVEL] and [MEASURE], for row taps and dialog results alike.
 */
class NeoHealthOnyxSettingsPresenter @Inject constructor(
    val interactor: NeoHealthOnyxSettingsInteractor,
    val userDetails: UserDetails,
    val analyticsInteractor: FirebaseAnalyticsInteractor,
    private val bus: NeoHealthSettingsBus,
    private val bodyMetricWeightInteractor: BodyMetricWeightInteractor,
    private val weightConverter: WeightConverter
) {

    /**
     * Must be assigned before any method here runs; reading it earlier throws.
     */
    lateinit var view: View

    /**
     * Each measurement's subscription is added here.
     */
    val compositeSubscription = CompositeSubscription()

    fun getBus(): NeoHealthSettingsBus = bus

    fun loadCurrentSettings() {
        view.renderSettings(interactor.getSettings())
    }

    fun onSettingClicked(setting: Int) {
        // Unknown numbers do nothing. For MEASURE, a reading of 80 kg for a user on LBS becomes
        // Weight(kgToLbs(80f), LBS), and any other unit gives Weight(80f, unit). The save blocks
        // the io thread. If the save or the scale reading fails, the measure error is shown
        // instead of setting the weight.
        when (setting) {
            // With no gender stored, the dialog starts at MALE.
            GENDER -> view.showGenderDialog(userDetails.gender ?: Gender.MALE)
            BIRTHDAY -> view.showBirthdayDialog(userDetails.birthday)
            HEIGHT -> view.showHeightDialog()
            ACTIVITY_LEVEL -> view.showActivityLevelDialog(interactor.getSettings().activityLevel)
            // A measurement is kept as the weight intake keeps a weight: the user's weight and a weight body metric.
            MEASURE -> compositeSubscription.add(interactor.measure()
                .map { kg -> userDetails.weightUnit.let { Weight(if (it == WeightUnit.LBS) weightConverter.kgToLbs(kg.toFloat()) else kg.toFloat(), it) } }
                .doOnNext { runBlocking { bodyMetricWeightInteractor.saveWeight(it) } }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ userDetails.setWeight(it) }, { view.showMeasureError() }))
        }
    }

    fun onSettingChanged(setting: Int, value: Any) {
        // Each value must be the type its setting expects: Gender, Calendar, Int centimetres or an
        // activity level. Any other type throws ClassCastException.
        when (setting) {
            GENDER -> userDetails.gender = value as Gender
            // Only the Calendar's instant is kept, as epoch milliseconds.
            BIRTHDAY -> userDetails.birthday = Timestamp((value as Calendar).timeInMillis)
            HEIGHT -> userDetails.heightCm = value as Int
            // The level is stored by its enum name.
            ACTIVITY_LEVEL -> userDetails.activityLevel = (value as NeoHealthOnyxActivityLevel).name
        }
        // Re-renders after every call, including calls whose number matched no branch.
        loadCurrentSettings()
    }

    interface View {
        fun renderSettings(settings: NeoHealthOnyxSettings)
        fun setImage(@DrawableRes drawableResId: Int)
        fun setGender(gender: Gender?)
        fun disableGenderSetting()
        fun setHeightFormatted(userHeightFormatted: String)
        fun disableHeightSetting()
        fun setActivityLevel(activityLevel: NeoHealthOnyxActivityLevel?)
        fun disableBirthdaySetting()
        fun showMeasureError()
        fun showGenderDialog(gender: Gender)
        fun showHeightDialog()
        fun showBirthdayDialog(birthday: Timestamp?)
        fun showActivityLevelDialog(activityLevel: NeoHealthOnyxActivityLevel?)
    }

    companion object {
        /**
         * These numbers serve as row and dialog ids. MEASURE has no dialog, and onSettingChanged
         * ignores it.
         */
        const val GENDER = 0
        const val BIRTHDAY = 1
        const val HEIGHT = 2
        const val ACTIVITY_LEVEL = 3
        const val MEASURE = 4
    }
}
