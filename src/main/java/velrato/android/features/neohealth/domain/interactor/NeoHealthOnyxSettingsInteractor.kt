/*
 * Reads the user's profile into the scale's settings and gives access to the scale. Call
 * initialize first so the scale is connected before measure is used. getSettings is a plain read
 * with a fallback for each missing profile value. measure defers the scale reading to an
 * Observable.
 */
package velrato.android.features.neohealth.domain.interactor

import android.content.Context
import rx.Observable
import velrato.android.common.domain.UserDetails
import velrato.android.features.neohealth.device.NeoHealthOnyxScale
import velrato.android.features.neohealth.domain.model.onyx.model.NeoHealthOnyxActivityLevel
import velrato.android.virtuagym.presentation.screen.neohealth.onyx.setting.model.NeoHealthOnyxSettings
import velrato.android.virtuagym.pro.base54.R
import java.util.Calendar
import javax.inject.Inject

/** The scale's settings from the user's profile, and measurements on the scale. */
class NeoHealthOnyxSettingsInteractor @Inject constructor(
    private val context: Context,
    private val userDetails: UserDetails,
    private val scale: NeoHealthOnyxScale
) {

    fun initialize() {
        scale.connect()
    }

    /**
     * A missing birthday gives age 0, a missing height gives "-", and a missing activity level
     * gives null. A stored activity level must be exactly LOW, MEDIUM or HIGH, because valueOf
     * throws for any other text.
     */
    fun getSettings(): NeoHealthOnyxSettings {
        val birthday = userDetails.birthday
        return NeoHealthOnyxSettings(
            gender = userDetails.gender,
            birthday = birthday,
            age = birthday?.let { age(it.calendar, Calendar.getInstance()) } ?: 0,
            heightFormatted = userDetails.heightCm?.let { context.getString(R.string.height_cm_format, it) } ?: "-",
            activityLevel = userDetails.activityLevel?.let { NeoHealthOnyxActivityLevel.valueOf(it) }
        )
    }

    /** Weighs the user on the scale: the weight in kg, or an error when the scale cannot measure. */
    fun measure(): Observable<Double> = Observable.fromCallable { scale.measure() }

    /**
     * Counts whole years by subtracting one when this year's birthday is still ahead. For example,
     * if the birthday is month 6, day 15 and today is month 6, day 10, 24 years after the birth
     * year, the month is equal and day 10 < 15, so the result is 23.
     */
    private fun age(birthday: Calendar, today: Calendar): Int {
        val years = today.get(Calendar.YEAR) - birthday.get(Calendar.YEAR)
        val birthdayPassed = today.get(Calendar.MONTH) > birthday.get(Calendar.MONTH) ||
            (today.get(Calendar.MONTH) == birthday.get(Calendar.MONTH) && today.get(Calendar.DAY_OF_MONTH) >= birthday.get(Calendar.DAY_OF_MONTH))
        return if (birthdayPassed) years else years - 1
    }
}
