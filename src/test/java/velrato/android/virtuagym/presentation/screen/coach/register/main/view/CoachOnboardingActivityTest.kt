/*
 * Robolectric tests for the coach onboarding flow. It starts as four explainer pages and continues
 * into a registration pager with a club-info step and a survey step. `start` passes the coach
 * email and password as intent extras. `openRegistration` clicks through all four pages and waits
 * until the presenter reports that registration is shown. `next` clicks a step button and idles
 * the main looper. Outcomes are checked through the login state in `UserDetails`, through
 * `AccessApi`, and through the next started activity.
 */
package velrato.android.virtuagym.presentation.screen.coach.register.main.view

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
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
import velrato.android.virtuagym.data.access.AccessApi
import velrato.android.virtuagym.presentation.screen.coach.home.view.CoachHomeActivity
import velrato.android.virtuagym.pro.base54.R
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CoachOnboardingActivityTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun nextThroughTheFourPagesShowsGetStartedAndBackGoesAPageBack() {
        // Three clicks move from page 0 to page 3. Only on that last page does the button read
        // "Get started".
        val activity = start("cora@coach.example")
        assertEquals("Next", nextButton(activity).text.toString())
        repeat(3) { nextButton(activity).performClick() }
        assertEquals(3, activity.findViewById<ViewPager>(R.id.pager).currentItem)
        assertEquals("Get started", nextButton(activity).text.toString())

        // Back steps one page back and restores the "Next" label.
        activity.onBackPressed()
        assertEquals(2, activity.findViewById<ViewPager>(R.id.pager).currentItem)
        assertEquals("Next", nextButton(activity).text.toString())
    }

    @Test
    fun registeringWithClubInfoAndSurveySignsTheCoachInAndOpensTheCoachHome() {
        val activity = openRegistration(start("cora@coach.example"))
        // With the club name empty, the click only sets an error on the input and the pager stays
        // on page 0.
        next(activity, R.id.basic_info_next_button)
        assertEquals("Enter your club's name", activity.findViewById<EditText>(R.id.club_name_input).error.toString())
        assertEquals(0, activity.registerCoachPager.currentItem)

        activity.findViewById<EditText>(R.id.club_name_input).setText("Cora's Gym")
        activity.findViewById<EditText>(R.id.club_city_input).setText("Utrecht")
        // With the name and city filled, the pager moves to page 1 and the step becomes SURVEY.
        next(activity, R.id.basic_info_next_button)
        assertEquals(1, activity.registerCoachPager.currentItem)
        assertEquals(CoachOnboardingActivity.OnboardingSteps.SURVEY, activity.getOnboardingStep())

        // Submitting with no client-count answer shows the missing-answer text and does not sign
        // anyone in.
        next(activity, R.id.survey_register_button)
        assertEquals(View.VISIBLE, activity.findViewById<TextView>(R.id.survey_answer_missing).visibility)
        assertFalse(UserDetails(context).isLoggedIn)

        activity.findViewById<RadioButton>(R.id.client_count_some).performClick()
        // Registration finishes asynchronously, so the test polls until the user is logged in.
        next(activity, R.id.survey_register_button)
        waitUntil { UserDetails(context).isLoggedIn }

        assertTrue(UserDetails(context).isCoach())
        assertEquals(CoachHomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Logging in with the start email and "secret1" shows that the account exists.
        // `toBlocking().single()` would throw if the login failed.
        AccessApi(context).login("cora@coach.example", "secret1").toBlocking().single()
    }

    @Test
    fun anExistingEmailAsksToLogInWithThatAccount() {
        // Pre-registers the email so that the later registration takes the existing-account path.
        // The returned id is kept for comparison.
        val userId = AccessApi(context).register("dirk@coach.example", "secret1", emptyList()).toBlocking().single()
        val activity = openRegistration(start("dirk@coach.example"))
        activity.findViewById<EditText>(R.id.club_name_input).setText("Dirk Fit")
        activity.findViewById<EditText>(R.id.club_city_input).setText("Gent")
        next(activity, R.id.basic_info_next_button)
        activity.findViewById<RadioButton>(R.id.client_count_few).performClick()
        next(activity, R.id.survey_register_button)
        // The prompt appears only after the asynchronous registration attempt, so the test waits
        // for it.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }

        val prompt = ShadowDialog.getLatestDialog()
        // The message is searched among all texts in the dialog's view tree, not read from one
        // fixed view.
        assertTrue(texts(prompt.window!!.decorView).contains("You already have an account with this email. Log in with it instead?"))
        // Confirming logs in with the existing account, so the signed-in id must equal the
        // pre-registered id.
        prompt.findViewById<Button>(R.id.dialog_ok).performClick()
        waitUntil { UserDetails(context).isLoggedIn }

        assertEquals(userId, UserDetails(context).getUserId())
        assertEquals(CoachHomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun backOnTheSurveyGoesToTheClubInfoAndFromThereClosesTheCard() {
        val activity = openRegistration(start("eva@coach.example"))
        activity.findViewById<EditText>(R.id.club_name_input).setText("Eva Moves")
        activity.findViewById<EditText>(R.id.club_city_input).setText("Lyon")
        next(activity, R.id.basic_info_next_button)

        // The back control on the survey returns to page 0 and restores the CLUB_INFO step.
        activity.findViewById<View>(R.id.cancel_back_button).performClick()
        assertEquals(0, activity.registerCoachPager.currentItem)
        assertEquals(CoachOnboardingActivity.OnboardingSteps.CLUB_INFO, activity.getOnboardingStep())

        // A system back on club info hides registration and returns to the last explainer step,
        // without finishing the activity.
        activity.onBackPressed()
        assertFalse(activity.presenter.registrationViewShown)
        assertEquals(CoachOnboardingActivity.OnboardingSteps.EXPLAINER_4, activity.getOnboardingStep())
        assertFalse(activity.isFinishing)
    }

    private fun start(email: String): CoachOnboardingActivity {
        val intent = Intent(context, CoachOnboardingActivity::class.java)
            .putExtra("coach_email", email)
            .putExtra("coach_password", "secret1")
        // Unlike the flows above, nothing is idled here. Waits happen in `openRegistration` or
        // `next`.
        return Robolectric.buildActivity(CoachOnboardingActivity::class.java, intent).setup().get()
    }

    private fun openRegistration(activity: CoachOnboardingActivity): CoachOnboardingActivity {
        // The fourth click, on the "Get started" page, opens registration instead of paging.
        repeat(4) { nextButton(activity).performClick() }
        waitUntil { activity.presenter.registrationViewShown }
        // An alpha of 1 asserts that the registration pager is fully visible once it has been
        // shown.
        assertEquals(1f, activity.registerCoachPager.alpha)
        return activity
    }

    private fun nextButton(activity: CoachOnboardingActivity) = activity.findViewById<Button>(R.id.onboarding_next_button)

    private fun next(activity: CoachOnboardingActivity, buttonId: Int) {
        activity.findViewById<View>(buttonId).performClick()
        // Idling lets work posted by the click handler run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Polls for up to 10 seconds. Each round advances the looper by 50 ms and sleeps 20 ms, and a
     * timeout returns without failing.
     */
    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }
}
