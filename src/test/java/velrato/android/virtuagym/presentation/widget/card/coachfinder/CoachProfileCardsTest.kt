/*
 * Robolectric tests for the coach profile cards: the activity library shortcut, the profile header
 * with its collapsible bio, and the products list that expands on a tap. Each card is hosted in a
 * plain Activity, and the main looper is run for a fixed time after hosting and after each post or
 * tap. Coaches are saved to a CoachRepository on the activity's database and read back before they
 * are posted on the presenter's coachDetailsBus, so each card gets the stored version of the
 * coach.
 */
package velrato.android.virtuagym.presentation.widget.card.coachfinder

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import velrato.android.coaching.domain.db.CoachRepository
import velrato.android.coaching.domain.model.coachprofile.CoachProfile
import velrato.android.coaching.domain.model.coachprofile.CoachProfileProduct
import velrato.android.common.data.Gender
import velrato.android.common.domain.db.DatabaseHelper
import velrato.android.virtuagym.presentation.screen.activity.browser.view.ActivityBrowserActivity
import velrato.android.virtuagym.presentation.widget.card.coach.activitylibrary.view.ActivityLibraryCard
import velrato.android.virtuagym.presentation.widget.card.coach.profileheader.view.CoachProfileHeaderCard
import velrato.android.virtuagym.presentation.widget.card.coachfinder.products.view.CoachProductsCard
import velrato.android.virtuagym.pro.base54.R
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CoachProfileCardsTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val repository = CoachRepository(DatabaseHelper(activity))
    private val attrs = Robolectric.buildAttributeSet().build()

    /**
     * Moves the main looper 50 ms ahead ten times, 500 ms of simulated time, with no real sleeping
     * and no condition to wait for.
     */
    private fun idle() = repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /**
     * Returns the same view so a test can build, host and keep a card in one expression, and idles
     * so the card has settled before any assertion.
     */
    private fun <T : View> host(view: T): T = view.also { activity.setContentView(it); idle() }

    /**
     * Returns the copy read back from the store, so a test posts what the repository actually
     * holds rather than the object it built.
     */
    private fun savedCoach(coach: CoachProfile): CoachProfile {
        repository.save(coach)
        return repository.getCoach(coach.id)!!
    }

    @Test
    fun theActivityLibraryCardOpensTheLibrary() {
        val card = host(ActivityLibraryCard(activity, attrs))
        assertEquals("Activity library", text(card, R.id.card_title))

        card.findViewById<View>(R.id.card).performClick()
        // The card is expected to start the activity browser for a result; the check compares the
        // started intent's component class name.
        assertEquals(ActivityBrowserActivity::class.java.name, shadowOf(activity).nextStartedActivityForResult.intent.component!!.className)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theHeaderShowsTheCoachAndTheFullBioOnATap() {
        val card = host(CoachProfileHeaderCard(activity, attrs))
        val coach = savedCoach(CoachProfile(7, "Sam Lee", "Personal trainer", "Ten years of coaching. ".repeat(40), "sam", Gender.MALE, emptyList()))
        // Connecting to the coach shown is what makes the connected checkmark visible.
        repository.setConnectedCoach(7)
        card.presenter.coachDetailsBus.post(coach)
        idle()

        assertEquals("Sam Lee", text(card, R.id.coach_name))
        assertEquals("Personal trainer", text(card, R.id.coach_profession))
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.connected_with_coach_checkmark).visibility)
        val bio = card.findViewById<TextView>(R.id.coach_bio_text)
        // The collapsed bio is capped at 3 lines and offers "Full bio"; a tap on the card raises
        // the cap to 500 and hides that label.
        assertEquals(3, bio.maxLines)
        assertEquals("Full bio", text(card, R.id.show_more_text))

        card.findViewById<View>(R.id.card).performClick()
        assertEquals(500, bio.maxLines)
        assertEquals(View.GONE, card.findViewById<View>(R.id.show_more_text).visibility)
    }

    @Test
    fun theProductsCardListsProductsWithPricesAndShowsMoreOnATap() {
        val card = host(CoachProductsCard(activity, attrs))
        // Products get ids 1 to 4 and prices 25, 50, 75 and 100 EUR, which the card shows as
        // "€25.00" to "€100.00".
        val products = listOf("Intro session", "10 sessions", "Nutrition plan", "Monthly coaching")
            .mapIndexed { i, name -> CoachProfileProduct(i + 1L, name, 25.0 * (i + 1), "EUR") }
        card.presenter.coachDetailsBus.post(savedCoach(CoachProfile(7, "Sam Lee", "Trainer", null, null, null, emptyList(), products)))
        idle()

        val rows = card.findViewById<LinearLayout>(R.id.products_container)
        assertEquals(listOf("Intro session €25.00", "10 sessions €50.00", "Nutrition plan €75.00", "Monthly coaching €100.00"),
            (0 until rows.childCount).map { "${text(rows.getChildAt(it), R.id.product_name)} ${text(rows.getChildAt(it), R.id.product_price)}" })
        val rowHeight = activity.resources.getDimensionPixelSize(R.dimen.coach_product_item_height)
        // All four rows are children even when the list is collapsed, but the container is sized
        // to three rows; "Show more" grows it to four and changes the label to "Show less".
        assertEquals(3 * rowHeight, rows.layoutParams.height)
        assertEquals("Show more", text(card, R.id.card_header_action))

        card.findViewById<View>(R.id.card_header_action).performClick()
        idle()
        assertEquals(4 * rowHeight, rows.layoutParams.height)
        assertEquals("Show less", text(card, R.id.card_header_action))
    }
}
