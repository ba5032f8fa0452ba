/*
 * Tests the custom club-member registration screen. start writes the club's identifier types into
 * ClubSettings and passes the optional email extra before launching the activity. Each test then
 * fills RoundedCornersInputEditText fields, presses sign up and runs the main looper. Success is
 * shown by UserDetails becoming logged in, the next started activity, and a working login through
 * AccessApi. Failures are shown by each field's message view or by a dialog. waitUntil fails after
 * ten seconds of real time, while idle only runs a fixed number of rounds.
 */
package velrato.android.virtuagym.presentation.screen.cma.customaccess.registration.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import velrato.android.common.domain.UserDetails
import velrato.android.common.domain.model.club.ClubSettings
import velrato.android.common.domain.model.club.member.ClubMemberIdentifier
import velrato.android.common.domain.model.club.member.ClubMemberIdentifier.Type
import velrato.android.common.presentation.widget.dialog.date.DatePickerDialog
import velrato.android.common.presentation.widget.edittext.RoundedCornersInputEditText
import velrato.android.virtuagym.data.access.AccessApi
import velrato.android.virtuagym.presentation.screen.cma.customaccess.registration.model.CmaCustomRegistrationInfo
import velrato.android.virtuagym.pro.base54.R
import java.time.Duration
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class CmaCustomRegistrationActivityTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun validFormCreatesTheAccountAndSignsIn() {
        // Member number is the primary identifier and birthday the secondary, so the secondary
        // field is shown.
        val activity = start(Type.MEMBER_NUMBER, Type.BIRTHDAY, "anna@club.example")
        assertEquals(View.VISIBLE, field(activity, R.id.secondary_identifier_edit_text).visibility)
        field(activity, R.id.primary_identifier_edit_text).inputText = "12345"
        // Tapping the birthday field opens a DatePickerDialog. Setting its calendar and pressing
        // OK writes the date as year-month-day, so Calendar.MAY (index 4) appears as "05".
        field(activity, R.id.secondary_identifier_edit_text).editText.performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.calendar = Calendar.getInstance().apply { set(1990, Calendar.MAY, 17) }
        picker.findViewById<Button>(R.id.dialog_ok).performClick()
        assertEquals("1990-05-17", field(activity, R.id.secondary_identifier_edit_text).inputText)
        fillPasswords(activity, "secret1", "secret1")

        activity.findViewById<View>(R.id.sign_up_button).performClick()
        // Sign-up completes in the background, so the test waits for the login state rather than
        // checking it at once.
        waitUntil { UserDetails(context).isLoggedIn }

        val home = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_MAIN, home.action)
        assertEquals("velrato.android.virtuagym.presentation.screen.home.overview.view.HomeActivity", home.component!!.className)
        // the account now exists with that password
        AccessApi(context).login("anna@club.example", "secret1").toBlocking().single()
        // Sign-up must also have logged an analytics event with this screen name.
        assertTrue(FirebaseAnalytics.getInstance(context).loggedEvents.any {
            it.second?.getString(FirebaseAnalytics.Param.SCREEN_NAME) == "cma_signup_connect"
        })
    }

    @Test
    fun passwordRulesShowTheirMessagesAndCreateNothing() {
        // No identifier types are set, so only email and passwords are validated.
        val activity = start(null, null, "bob@club.example")
        fillPasswords(activity, "secret1", "secret2")
        submit(activity)
        // A mismatch marks both password fields.
        assertEquals("Passwords do not match", message(activity, R.id.password_edit_text))
        assertEquals("Passwords do not match", message(activity, R.id.confirm_password_edit_text))

        fillPasswords(activity, "abcde", "abcde")
        submit(activity)
        // "abcde" has 5 characters, below the minimum of 6. Only the password field is marked, and
        // the confirmation's earlier message is cleared.
        assertEquals("Your password must contain 6 to 30 characters", message(activity, R.id.password_edit_text))
        assertEquals("", message(activity, R.id.confirm_password_edit_text))

        assertFalse(UserDetails(context).isLoggedIn)
        // The login must fail, which shows that neither submit created an account.
        assertTrue(runCatching { AccessApi(context).login("bob@club.example", "abcde").toBlocking().single() }.isFailure)
    }

    @Test
    fun wrongEmailAndIdentifiersAreMarked() {
        val activity = start(Type.MEMBER_NUMBER, Type.BIRTHDAY, "not-an-email")
        // A member number containing a letter is rejected, and so is the birthday left empty.
        field(activity, R.id.primary_identifier_edit_text).inputText = "12a45"
        fillPasswords(activity, "secret1", "secret1")
        submit(activity)

        assertEquals("Invalid data", message(activity, R.id.primary_identifier_edit_text))
        assertEquals("Invalid data", message(activity, R.id.secondary_identifier_edit_text))
        assertEquals("Invalid email address", message(activity, R.id.email_edit_text))
        assertFalse(UserDetails(context).isLoggedIn)
    }

    @Test
    fun alreadyRegisteredEmailOffersToLogIn() {
        // The email is registered beforehand, so the sign-up hits an existing account.
        AccessApi(context).register("carla@club.example", "secret1", emptyList()).toBlocking().single()
        val activity = start(null, null, "carla@club.example")
        fillPasswords(activity, "secret1", "secret1")
        submit(activity)
        waitUntil { ShadowDialog.getLatestDialog() != null }

        val prompt = ShadowDialog.getLatestDialog()
        assertTrue(texts(prompt.window!!.decorView).contains(
            "This email address is already registered. Do you want to log in?"))
        val login = prompt.findViewById<Button>(R.id.dialog_ok)
        assertEquals("Log in", login.text.toString())
        assertFalse(UserDetails(context).isLoggedIn)

        // Choosing "Log in" signs in with the email and password already typed.
        login.performClick()
        waitUntil { UserDetails(context).isLoggedIn }
    }

    @Test
    fun withoutNetworkShowsTheNetworkError() {
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val activity = start(null, null, "dan@club.example")
        fillPasswords(activity, "secret1", "secret1")
        submit(activity)
        waitUntil { ShadowDialog.getLatestDialog() != null }

        val dialog = ShadowDialog.getLatestDialog()
        // The connection error appears as the standard message of a dialog.
        assertEquals("Please check your internet connection and try again.",
            dialog.findViewById<TextView>(android.R.id.message).text.toString())
        assertFalse(UserDetails(context).isLoggedIn)
    }

    @Test
    fun returnedRegistrationInfoRefillsTheIdentifiers() {
        val activity = start(Type.MEMBER_NUMBER, Type.EMAIL, "eva@club.example")
        // the email identifier has no field of its own: its explanation moves to the email field
        assertEquals(View.GONE, field(activity, R.id.secondary_identifier_edit_text).visibility)
        // The identifier explanation that belongs to the email type is shown on the email field.
        assertEquals(context.getString(R.string.cma_identifier_info), field(activity, R.id.email_edit_text).infoText)

        val info = CmaCustomRegistrationInfo(listOf(ClubMemberIdentifier(Type.MEMBER_NUMBER, "777"),
            ClubMemberIdentifier(Type.EMAIL, "eva@club.example")))
        // the screen that took the registration over (request 28) gives up and hands the details back
        val request = Intent(Intent.ACTION_VIEW)
        activity.startActivityForResult(request, 28)
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED,
            Intent().putExtra("extra_registration_info", info))

        // The member number from the returned info refills its field, while the email field ends
        // up empty.
        assertEquals("777", field(activity, R.id.primary_identifier_edit_text).inputText)
        assertEquals("", field(activity, R.id.email_edit_text).inputText)
    }

    @Test
    fun agreementLinksOpenTheClubsPrivacyPolicy() {
        // The club's privacy policy URL, which the first agreement link must open.
        ClubSettings(context).privacyPolicyUrl = "http://localhost:8080/club/privacy"
        val activity = start(null, null, null)
        val agreement = activity.findViewById<TextView>(R.id.agreement_of_use)
        val text = agreement.text as Spanned
        val links = text.getSpans(0, text.length, ClickableSpan::class.java)
        // The agreement text has three clickable spans, found by the text they cover.
        assertEquals(listOf("privacy policy", "terms of use", "licence agreement"),
            links.map { text.subSequence(text.getSpanStart(it), text.getSpanEnd(it)).toString() })

        // The first span opens the club's privacy policy as an ACTION_VIEW intent.
        links[0].onClick(agreement)
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("http://localhost:8080/club/privacy", opened.dataString)
    }

    /**
     * The settings are written before the activity is built, so the screen already sees them when
     * setup creates it. A null email adds no extra.
     */
    private fun start(primary: Type?, secondary: Type?, email: String?): CmaCustomRegistrationActivity {
        ClubSettings(context).apply {
            primaryIdentifierType = primary
            secondaryIdentifierType = secondary
        }
        val intent = Intent(context, CmaCustomRegistrationActivity::class.java)
        email?.let { intent.putExtra("extra_email", it) }
        return Robolectric.buildActivity(CmaCustomRegistrationActivity::class.java, intent).setup().get()
    }

    private fun field(activity: Activity, id: Int) = activity.findViewById<RoundedCornersInputEditText>(id)

    /**
     * Reads the message view inside the input widget, where validation errors are shown.
     */
    private fun message(activity: Activity, id: Int): String =
        field(activity, id).findViewById<TextView>(R.id.input_message).text.toString()

    private fun fillPasswords(activity: Activity, password: String, confirmation: String) {
        field(activity, R.id.password_edit_text).inputText = password
        field(activity, R.id.confirm_password_edit_text).inputText = confirmation
    }

    /**
     * Presses sign up and runs a fixed idle, enough for validation messages that need no server
     * reply.
     */
    private fun submit(activity: Activity) {
        activity.findViewById<View>(R.id.sign_up_button).performClick()
        idle()
    }

    /**
     * Unlike a visibility-aware walk, this one includes hidden views and empty texts.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Ten rounds of 50 ms looper time plus a 20 ms real sleep each.
     */
    private fun idle() = repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(20) }

    /**
     * Alternates looper time and real sleeps until the condition holds or ten seconds of real time
     * pass. The final assert then fails with "timed out".
     */
    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        assertTrue("timed out", condition())
    }
}
