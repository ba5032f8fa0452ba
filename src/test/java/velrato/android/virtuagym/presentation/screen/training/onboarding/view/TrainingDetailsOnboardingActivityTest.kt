/*
 * Tests TrainingDetailsOnboardingActivity. Its preview row follows the chosen display density. The
 * next button stores that density and reveals a gesture demo, and get started stays disabled until
 * the demo has run through once. Get started then opens the forwarded Intent with result
 * forwarding, closes the screen and marks the onboarding seen. start() pauses Robolectric's
 * Choreographer before launching, and the tests advance the demo by idling the main looper in 50
 * ms steps.
 */
package velrato.android.virtuagym.presentation.screen.training.onboarding.view

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import velrato.android.ui.activity.presentation.screen.activity.diary.day.model.DisplayDensity
import velrato.android.ui.activity.presentation.screen.activity.diary.day.model.DisplayDensityInteractor
import velrato.android.ui.activity.presentation.screen.training.onboarding.model.TrainingDetailsOnboardingSettings
import velrato.android.ui.activity.presentation.screen.training.onboarding.view.ActivityListDisplayDensitySelectorView
import velrato.android.virtuagym.presentation.screen.imagezoom.ImageZoomActivity
import velrato.android.virtuagym.pro.base54.R
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TrainingDetailsOnboardingActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Only the forward Intent's component is compared, so any activity will do as its target.
     */
    private val forward = Intent(app, ImageZoomActivity::class.java)

    @Test
    fun densityChangesThePreviewAndGetStartedOpensTheForwardedScreenAfterTheFirstLoop() {
        // EXTRA_FORWARD_INTENT carries the Intent to open once the onboarding is done.
        val activity = start(Intent().putExtra(TrainingDetailsOnboardingActivity.EXTRA_FORWARD_INTENT, forward)).get()
        val subtitle = activity.findViewById<TextView>(R.id.activity_subtitle)
        assertEquals("Bench press", activity.findViewById<TextView>(R.id.activity_title).text.toString())
        assertEquals("3 sets · 12 reps · 40 kg", subtitle.text.toString())

        val selector = activity.findViewById<ActivityListDisplayDensitySelectorView>(R.id.display_density_selector)
        (selector.getChildAt(1) as RadioButton).performClick()
        assertEquals("3 sets", subtitle.text.toString())

        activity.findViewById<View>(R.id.next_button).performClick()
        assertEquals(DisplayDensity.COMPACT, DisplayDensityInteractor(app).getDisplayDensity())
        val getStarted = activity.findViewById<View>(R.id.get_started_button)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.next_button).visibility)
        assertEquals(View.VISIBLE, getStarted.visibility)
        assertFalse(getStarted.isEnabled)

        // swipe right, swipe left, back to the centre and the long press: then the button is enabled
        val captions = mutableSetOf<String>()
        val information = activity.findViewById<TextView>(R.id.gesture_animation_information)
        var steps = 0
        // Runs at most 200 steps of 50 ms, ten seconds of looper time, recording every caption
        // shown, until the button turns enabled.
        while (!getStarted.isEnabled && steps++ < 200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            captions += information.text.toString()
        }
        assertTrue(getStarted.isEnabled)
        assertTrue(captions.containsAll(listOf(
            "Swipe right to mark as done", "Swipe left to enter select mode", "Hold to select more activities"
        )))
        // The onboarding only counts as seen once get started is pressed.
        assertFalse(TrainingDetailsOnboardingSettings(app).isOnboardingSeen)

        getStarted.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(forward.component, started.component)
        // the training answers the onboarding's caller (request 22), and the onboarding closes
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_FORWARD_RESULT != 0)
        assertTrue(activity.isFinishing)
        assertTrue(TrainingDetailsOnboardingSettings(app).isOnboardingSeen)
    }

    @Test
    fun withoutForwardIntentGetStartedOpensNothing() {
        val activity = start(Intent()).get()
        // This is called directly because the button stays disabled until the demo ends; with no
        // forward extra, nothing is started.
        activity.openForwardIntent()
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun theGestureDemoStopsWhenTheScreenIsClosed() {
        val controller = start(Intent())
        val getStarted = controller.get().findViewById<View>(R.id.get_started_button)
        controller.get().findViewById<View>(R.id.next_button).performClick()
        // Next starts the demo, and then the screen goes through pause, stop and destroy before
        // any loop could finish.
        controller.pause().stop().destroy()
        // a first loop takes under 5 s and then enables the button: a closed screen's loop must not go on
        repeat(200) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }
        assertFalse(getStarted.isEnabled)
    }

    /**
     * Returns the controller rather than the activity, so a test can drive the lifecycle itself.
     */
    private fun start(intent: Intent): ActivityController<TrainingDetailsOnboardingActivity> {
        // the gesture demo loops for ever: frames come from the looper, so idling the looper ends
        ShadowChoreographer.setPaused(true)
        // The class name is set here, so tests can pass a bare Intent that holds only extras.
        intent.setClassName(app, TrainingDetailsOnboardingActivity::class.java.name)
        return Robolectric.buildActivity(TrainingDetailsOnboardingActivity::class.java, intent).setup()
    }
}
