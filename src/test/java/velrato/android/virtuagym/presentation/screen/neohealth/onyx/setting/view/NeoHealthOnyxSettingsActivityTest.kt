/*
 * Tests the scale settings screen: editing height, activity level and birthday; which rows free or
 * signed-out users can open; and storing a measurement from the scale. Sign-in is written straight
 * into UserDetails' preferences, rows are pressed with real touch events so that disabled rows
 * ignore them, and dialogs are found through ShadowDialog. NeoHealthOnyxScale exposes mutable
 * static weightKg and failure fields that tests set to control the next measurement. Because they
 * are static, @After puts them back so a later test gets a working 75 kg scale.
 */
package velrato.android.virtuagym.presentation.screen.neohealth.onyx.setting.view

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.NumberPicker
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.data.unit.Weight
import velrato.android.common.data.unit.WeightUnit
import velrato.android.common.domain.UserDetails
import velrato.android.common.domain.db.DatabaseHelper
import velrato.android.common.domain.db.bodymetric.BodyMetricRepository
import velrato.android.common.presentation.widget.dialog.date.DatePickerDialog
import velrato.android.common.presentation.widget.dialog.height.UserHeightDialog
import velrato.android.features.neohealth.device.NeoHealthOnyxScale
import velrato.android.virtuagym.pro.base54.R
import java.time.Duration
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class NeoHealthOnyxSettingsActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    @After
    fun scaleWorksAgain() {
        // Clearing the failure makes the next measurement succeed again.
        NeoHealthOnyxScale.failure = null
        NeoHealthOnyxScale.weightKg = 75.0
    }

    @Test
    fun editedHeightActivityLevelAndBirthdayAreSavedAndShown() {
        signIn(pro = true)
        // the dialogs' results reach the presenter through listeners that must survive a pause
        val activity = start().pause().resume().get()

        tap(activity, R.id.device_setting_height_container)
        val heightDialog = ShadowDialog.getLatestDialog() as UserHeightDialog
        (heightDialog.findViewById<FrameLayout>(R.id.dialog_content).getChildAt(0) as NumberPicker).value = 183
        heightDialog.findViewById<Button>(R.id.dialog_ok).performClick()

        tap(activity, R.id.device_setting_activity_level_container)
        val levelList = ShadowAlertDialog.getLatestAlertDialog().listView
        // List position 2 is the level stored as "HIGH".
        levelList.performItemClick(levelList, 2, 2)

        // no birthday stored: the picker offers 1 January 1980
        tap(activity, R.id.device_setting_birthday_container)
        val birthdayDialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        birthdayDialog.findViewById<Button>(R.id.dialog_ok).performClick()

        val user = UserDetails(app)
        assertEquals(183, user.heightCm)
        assertEquals("HIGH", user.activityLevel)
        val birthday = user.birthday!!.calendar
        assertEquals(listOf(1980, Calendar.JANUARY, 1), listOf(birthday.get(Calendar.YEAR), birthday.get(Calendar.MONTH), birthday.get(Calendar.DAY_OF_MONTH)))
        assertEquals("183 cm", text(activity, R.id.device_setting_height))
        assertEquals(app.getString(R.string.neo_health_onyx_activity_level_high), text(activity, R.id.device_setting_activity_level))
        // With a birthday of 1 January, this year's birthday has always passed, so the year
        // difference is the exact age.
        val age = Calendar.getInstance().get(Calendar.YEAR) - 1980
        // The birthday shows unpadded day, padded month and year, followed by the age in brackets.
        assertEquals("1-01-1980 ($age)", text(activity, R.id.device_setting_birthday))
    }

    @Test
    fun freeUserCannotOpenTheLockedRowsAndSignedOutUserCannotMeasure() {
        // No sign-in is written, so this user is both free and signed out.
        val activity = start().get()

        tap(activity, R.id.device_setting_gender_container)
        tap(activity, R.id.device_setting_height_container)
        // Neither locked row opened a dialog, because tap() goes through touch handling that a
        // disabled row ignores.
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.device_measure_now).visibility)

        // the activity level stays open to free users
        tap(activity, R.id.device_setting_activity_level_container)
        assertTrue(ShadowDialog.getLatestDialog() is AlertDialog)
    }

    @Test
    fun aMeasurementIsKeptAsTheUsersWeightAndOnlyAFailingOneShowsTheError() {
        signIn(pro = false)
        NeoHealthOnyxScale.weightKg = 68.4
        val activity = start().get()

        tap(activity, R.id.device_measure_now)
        // Polls up to 50 rounds; a weight of 0f means the background measurement has not reported
        // yet.
        repeat(50) { if (UserDetails(app).getWeight().value == 0f) idle() }
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(Weight(68.4f, WeightUnit.KG), UserDetails(app).getWeight())
        val metric = BodyMetricRepository(DatabaseHelper(app)).getLatest("weight").single()
        // One weight metric exists: 68.4, stamped today.
        assertEquals(listOf(68.4f, true), listOf(metric.value, metric.timestamp.isSameDay(Timestamp.now())))

        // The next measurement throws this, which the screen reports as its generic error message.
        NeoHealthOnyxScale.failure = IllegalStateException("the scale is out of range")
        tap(activity, R.id.device_measure_now)
        idle()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        assertEquals(app.getString(R.string.measure_error_fitness_app), shadowOf(dialog).message)
    }

    private fun signIn(pro: Boolean) {
        // User id 42 marks the user as signed in; the pro flag decides whether the locked rows
        // open.
        app.getSharedPreferences(UserDetails.PREFERENCES, Context.MODE_PRIVATE).edit()
            .putLong(UserDetails.KEY_USER_ID, 42).putBoolean(UserDetails.KEY_PRO, pro).commit()
    }

    /**
     * Returns the controller rather than the activity, so a test can pause and resume it first.
     */
    private fun start(): ActivityController<NeoHealthOnyxSettingsActivity> =
        Robolectric.buildActivity(NeoHealthOnyxSettingsActivity::class.java, Intent(app, NeoHealthOnyxSettingsActivity::class.java)).setup()

    /** A finger's tap, which (unlike performClick) a view that takes no clicks ignores. */
    private fun tap(activity: NeoHealthOnyxSettingsActivity, id: Int) {
        val view = activity.findViewById<View>(id)
        val now = SystemClock.uptimeMillis()
        // Down and up at (1, 1), 10 ms apart, which reads as a tap, not a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 1f, 1f, 0))
        // Runs the click the tap posted, so any dialog exists before the caller looks for it.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun text(activity: NeoHealthOnyxSettingsActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** Lets the measurement run on its background thread and report back. */
    private fun idle() {
        // Twenty rounds advance the looper by 1 s and sleep at least 200 ms of real time for the
        // worker thread.
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }
}
