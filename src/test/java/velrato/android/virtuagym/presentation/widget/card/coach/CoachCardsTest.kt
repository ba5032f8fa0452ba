/*
 * Robolectric tests that host coach cards one at a time in a plain Activity and check the texts,
 * visibility, saved records and preferences that follow from clicks and posted data. Each test
 * puts its data into the CoachRepository or the app preferences before it builds a card, and it
 * asserts right after construction, so each card is expected to render from that data as soon as
 * it is built. The profile cards get their coach only when it is posted on the presenter's
 * coachDetailsBus after hosting. Updates that arrive later are waited for with idleUntil, and
 * confirmation dialogs are answered through ShadowDialog.
 */
package velrato.android.virtuagym.presentation.widget.card.coach

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.flexbox.FlexboxLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import velrato.android.coaching.domain.db.CoachRepository
import velrato.android.coaching.domain.model.coachprofile.CoachClient
import velrato.android.coaching.domain.model.coachprofile.CoachProfile
import velrato.android.coaching.domain.model.coachprofile.CoachSkill
import velrato.android.common.VelratoAppBase
import velrato.android.common.data.Gender
import velrato.android.common.domain.db.DatabaseHelper
import velrato.android.virtuagym.presentation.widget.card.coach.activateclient.ActivateCoachClientCard
import velrato.android.virtuagym.presentation.widget.card.coach.activateclient.ActivateCoachClientCardPresenter
import velrato.android.virtuagym.presentation.widget.card.coach.tabtip.TipCard
import velrato.android.virtuagym.presentation.widget.card.coachfinder.connecttocoach.view.ConnectDisconnectWithCoachCard
import velrato.android.virtuagym.presentation.widget.card.coachfinder.skills.view.CoachSkillsCard
import velrato.android.virtuagym.pro.base54.R
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CoachCardsTest {

    /**
     * JUnit makes a new instance of the class for each test method, so every test gets a new
     * activity, already taken through create, start and resume by setup().
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Assertions read the store through this repository after the cards act, over a DatabaseHelper
     * built on the same activity.
     */
    private val repository = CoachRepository(DatabaseHelper(activity))
    /**
     * The id 7 is what the connect test expects as the connected coach id, and the skill order
     * here is the chip order the skills test expects.
     */
    private val coach = CoachProfile(7, "Sam Lee", "Personal trainer", null, "sam", Gender.MALE,
        listOf(CoachSkill.NUTRITION, CoachSkill.CARDIO, CoachSkill.WEIGHT_LOSS))

    /**
     * Checks the condition up to 100 times. Each round sleeps 5 ms of real time and then moves the
     * main looper 50 ms ahead, so the wait is at most about 0.5 s real and 5 s simulated. It does
     * not fail when the condition never holds; the assertion after it does.
     */
    private fun idleUntil(condition: () -> Boolean) {
        repeat(100) {
            if (condition()) return
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
    }

    /**
     * Throws if the view has no child with that id, because findViewById then returns null.
     */
    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    private fun host(view: View) = activity.setContentView(view)

    /**
     * Uses whichever dialog Robolectric saw shown last, so two calls in a row confirm a dialog and
     * then the one opened by that confirmation.
     */
    private fun confirmLatestDialog() {
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.dialog_ok).performClick()
    }

    private fun activationCard(hideIcon: Boolean = false): ActivateCoachClientCard {
        // Without hideIcon the attribute set is empty, so the card's default for that attribute
        // applies.
        val attrs = Robolectric.buildAttributeSet().apply { if (hideIcon) addAttribute(R.attr.hideIcon, "true") }.build()
        return ActivateCoachClientCard(activity, attrs).also { host(it) }
    }

    /**
     * The client must be saved and selected before activationCard() is called, because the card is
     * checked right after it is built.
     */
    private fun selectClient(client: CoachClient) {
        repository.saveClient(client)
        VelratoAppBase.prefs.setLong(ActivateCoachClientCardPresenter.KEY_SELECTED_CLIENT_ID, client.id)
    }

    @Test
    fun activatingAClientManuallyMovesThemToActiveAndHidesTheCard() {
        // Client 3 is neither activated nor invited, so the card is expected to show both the
        // invitation and the manual activation buttons.
        selectClient(CoachClient(3, "Anna", Gender.FEMALE, activated = false, invited = false))
        val card = activationCard()

        assertEquals("Anna has not activated the account yet", text(card, R.id.title_text))
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.icon).visibility)
        val buttons = card.doubleButtonBottomActionCard!!
        assertEquals("Send invitation", text(buttons, R.id.left_button))
        assertEquals("Activate manually", text(buttons, R.id.right_button))

        buttons.findViewById<Button>(R.id.left_button).performClick()
        // Sending the invitation is waited for: afterwards the button reads "Resend invitation",
        // the stored client is invited and the pending preference is true.
        idleUntil { text(buttons, R.id.left_button) == "Resend invitation" }
        assertEquals("Resend invitation", text(buttons, R.id.left_button))
        assertTrue(repository.getClient(3)!!.invited)
        assertTrue(VelratoAppBase.prefs.getBoolean(ActivateCoachClientCardPresenter.KEY_SELECTED_CLIENT_PENDING, false))

        buttons.findViewById<Button>(R.id.right_button).performClick()
        // After manual activation the whole card turns GONE and the stored client reports
        // isActivated().
        idleUntil { card.visibility == View.GONE }
        assertEquals(View.GONE, card.visibility)
        assertTrue(repository.getClient(3)!!.isActivated())
    }

    @Test
    fun anActivatedClientHidesTheCardUnlessTheirInvitationIsPendingOnACardWithoutIcon() {
        // An activated client with no pending invitation is expected to leave the card GONE at
        // once.
        selectClient(CoachClient(4, "Ben", Gender.MALE, activated = true, invited = false))
        assertEquals(View.GONE, activationCard().visibility)

        // The pending flag is set for the card built next; on that card the icon and the left
        // button are both expected GONE.
        VelratoAppBase.prefs.setBoolean(ActivateCoachClientCardPresenter.KEY_SELECTED_CLIENT_PENDING, true)
        val withoutIcon = activationCard(hideIcon = true)
        assertEquals(View.GONE, withoutIcon.findViewById<View>(R.id.icon).visibility)
        assertEquals(View.GONE, withoutIcon.doubleButtonBottomActionCard!!.findViewById<View>(R.id.left_button).visibility)
    }

    @Test
    fun connectThenDisconnectFlipsTheCardAfterConfirmation() {
        repository.save(coach)
        val card = ConnectDisconnectWithCoachCard(activity, Robolectric.buildAttributeSet().build()).also { host(it) }
        // The card only learns which coach it shows from this post, so the texts are checked after
        // it.
        card.presenter.coachDetailsBus.post(coach)
        val action = card.bottomActionCard!!

        assertEquals("Connect with this coach", text(card, R.id.explanation_title))
        assertEquals("Connect", text(action, R.id.bottom_action_text))
        action.performClick()
        // Cancelling the dialog must leave the card in its unconnected state.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.dialog_cancel).performClick()
        assertEquals("Connect with this coach", text(card, R.id.explanation_title))

        action.performClick()
        confirmLatestDialog()
        // The connection completes later, so the test waits for the title to change.
        idleUntil { text(card, R.id.explanation_title) == "Connected" }
        assertEquals("Connected", text(card, R.id.explanation_title))
        assertEquals("Disconnect", text(action, R.id.bottom_action_text))
        assertEquals(7L, repository.getConnectedCoachId())

        action.performClick()
        // Disconnecting takes two confirmations in a row before the card returns to "Connect".
        confirmLatestDialog()
        confirmLatestDialog()
        idleUntil { text(card, R.id.explanation_title) == "Connect with this coach" }
        assertEquals("Connect", text(action, R.id.bottom_action_text))
        assertNull(repository.getConnectedCoachId())
    }

    @Test
    fun aUserWithAnotherCoachCannotConnect() {
        repository.save(coach)
        repository.save(coach.copy(id = 8, name = "Kim"))
        // The user is connected to coach 8 while the card shows coach 7, so the card is expected
        // to explain this and hide its action.
        repository.setConnectedCoach(8)
        val card = ConnectDisconnectWithCoachCard(activity, Robolectric.buildAttributeSet().build()).also { host(it) }
        card.presenter.coachDetailsBus.post(coach)

        assertEquals("You are already connected with another coach", text(card, R.id.explanation_text))
        assertEquals(View.GONE, card.bottomActionCard!!.visibility)
    }

    @Test
    fun theSkillsCardShowsOneChipPerSkillAndHidesForACoachWithout() {
        val card = CoachSkillsCard(activity, Robolectric.buildAttributeSet().build()).also { host(it) }
        card.presenter.coachDetailsBus.post(coach)

        val chips = card.findViewById<FlexboxLayout>(R.id.skills_holder)
        // One TextView per skill, in the order of the coach's skills list.
        assertEquals(listOf("Nutrition", "Cardio", "Weight loss"), (0 until chips.childCount).map { (chips.getChildAt(it) as TextView).text.toString() })
        assertEquals(View.VISIBLE, card.visibility)

        // A coach with no skills hides the card synchronously, because no idling happens before
        // the assertion.
        card.presenter.coachDetailsBus.post(coach.copy(skills = emptyList()))
        assertEquals(View.GONE, card.visibility)
    }

    @Test
    fun aTipShowsUntilDismissedAndPointsAtItsTab() {
        // A tip card with no attributes stays GONE until showTip is called.
        val tip = TipCard(activity, null).also { host(it) }
        assertEquals(View.GONE, tip.visibility)
        var dismissed = 0
        tip.showTip("Filters", "Filter the classes", object : TipCard.Listener {
            override fun onDismiss() { dismissed++ }
        })
        // The asserts below expect pointer position 1 of 3 to give a left spacer weight of 0 and a
        // right spacer weight of 2.
        tip.setPointerPosition(1, 3)

        assertEquals(View.VISIBLE, tip.visibility)
        assertEquals("Filters", text(tip, R.id.card_title))
        assertEquals(0f, (tip.findViewById<View>(R.id.pointer_space_left).layoutParams as LinearLayout.LayoutParams).weight)
        assertEquals(2f, (tip.findViewById<View>(R.id.pointer_space_right).layoutParams as LinearLayout.LayoutParams).weight)
        // Closing calls the listener's onDismiss exactly once.
        tip.findViewById<View>(R.id.close_icon).performClick()
        assertEquals(1, dismissed)

        // A card that was only made visible, with no showTip and no listener, is still hidden by
        // its close icon.
        val plain = TipCard(activity, null).also { host(it) }
        plain.visibility = View.VISIBLE
        plain.findViewById<View>(R.id.close_icon).performClick()
        assertEquals(View.GONE, plain.visibility)
        assertFalse(plain.isShown)
    }
}
