/*
 * Checks ProgressCard for body metrics: the latest value, the change since the previous one with
 * an up or down arrow, unit conversion, logging a new value through a dialog, the pro padlock, and
 * when the card hides. showCard switches on the club's progress tracker and sets user id 1 on
 * every call, optionally sets the metric type, attaches the card and pumps the main looper until a
 * current value appears. Values are saved through BodyMetricRepository on the shared database,
 * dated whole days back from now.
 */
package velrato.android.virtuagym.presentation.widget.card

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.data.unit.Weight
import velrato.android.common.data.unit.WeightUnit
import velrato.android.common.domain.UserDetails
import velrato.android.common.domain.db.DatabaseHelper
import velrato.android.common.domain.db.bodymetric.BodyMetricRepository
import velrato.android.common.domain.model.bodymetric.BodyMetric
import velrato.android.common.domain.model.bodymetricdefinition.BodyMetricDefinition
import velrato.android.common.domain.model.club.ClubFeatures
import velrato.android.common.presentation.progress.detail.model.BodyMetricDefinitionRepository
import velrato.android.common.presentation.progress.detail.view.graph.ProgressTrackerLineGraph
import velrato.android.common.presentation.widget.card.base.BottomActionCard
import velrato.android.common.presentation.widget.card.progress.view.ProgressCard
import velrato.android.common.presentation.widget.picker.Increment
import velrato.android.virtuagym.pro.base54.R
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ProgressCardTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * One database shared by the card and the repositories the tests write and read.
     */
    private val database = DatabaseHelper(activity)

    private fun settings(name: String) = activity.getSharedPreferences(name, Context.MODE_PRIVATE).edit()

    private fun save(type: String, value: Float, daysAgo: Int) =
        BodyMetricRepository(database).save(BodyMetric(type, value, Timestamp(System.currentTimeMillis() - daysAgo * DAY)))

    private fun showCard(type: String? = null): ProgressCard {
        // Written on every call, so a test that needs the tracker off must build the card itself,
        // as the last test does.
        settings(ClubFeatures.PREFERENCES).putBoolean(ClubFeatures.KEY_PROGRESS_TRACKER, true).commit()
        settings(UserDetails.PREFERENCES).putLong(UserDetails.KEY_USER_ID, 1).commit()
        val card = ProgressCard(activity)
        // The type is set before the card is attached; without it the card shows weight, as the
        // first tests show.
        type?.let { card.setType(it) }
        activity.setContentView(LinearLayout(activity).apply { addView(card) })
        // Up to 60 steps of a 5 ms real sleep and 50 ms of looper time; a hidden card never fills
        // the value, so for it the loop runs to the end.
        for (i in 0 until 60) {
            if (card.text(R.id.current_metric_value).isNotEmpty()) break
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
        return card
    }

    private fun ProgressCard.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun showsTheLatestWeightAndItsFallSinceTheOneBeforeWithTheArrowDown() {
        save("weight", 82f, daysAgo = 20)
        save("weight", 80f, daysAgo = 10)
        // The latest of the three is 78.5; the delta compares it with the 80 from ten days ago,
        // not the oldest 82: 80 - 78.5 = 1.5.
        save("weight", 78.5f, daysAgo = 1)

        val card = showCard()

        assertEquals("Weight", card.text(R.id.metric_type))
        assertEquals("78.5 kg", card.text(R.id.current_metric_value))
        assertEquals("1.5 kg", card.text(R.id.delta_value))
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.delta_value).visibility)
        val arrow = card.findViewById<ImageView>(R.id.delta_icon)
        assertEquals(View.VISIBLE, arrow.visibility)
        // scaleY -1 flips the arrow to point down for a fall.
        assertEquals(-1f, arrow.scaleY)
        // All three saved values are plotted.
        assertEquals(3, card.findViewById<ProgressTrackerLineGraph>(R.id.chart).shownEntries.size)
        assertEquals("Today", card.text(R.id.time_frame_end))
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.time_frame_start).visibility)
    }

    @Test
    fun showsARiseInTheUnitOfTheUsersSettingsWithTheArrowUp() {
        // The user's unit is pounds, so kilograms from the database are converted for display.
        settings(UserDetails.PREFERENCES).putString(UserDetails.KEY_WEIGHT_UNIT, WeightUnit.LBS.name).commit()
        save("weight", 80f, daysAgo = 3)
        save("weight", 81f, daysAgo = 2)

        val card = showCard()

        // 81 kg is about 178.57 lbs, shown as 178.6; the 1 kg rise is about 2.2 lbs, and the arrow
        // is not flipped.
        assertEquals("178.6 lbs", card.text(R.id.current_metric_value))
        assertEquals("2.2 lbs", card.text(R.id.delta_value))
        assertEquals(1f, card.findViewById<ImageView>(R.id.delta_icon).scaleY)
    }

    @Test
    fun logValueSavesTheEnteredWeightAndTheCardShowsIt() {
        save("weight", 80f, daysAgo = 3)
        val card = showCard()
        assertEquals("80 kg", card.text(R.id.current_metric_value))

        // Opens a dialog whose view is an EditText for the new value.
        card.findViewById<BottomActionCard>(R.id.bottom_action_card).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        (shadowOf(dialog).view as EditText).setText("78.5")
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // Waits until the shown value leaves 80 kg, for at most 60 steps.
        for (i in 0 until 60) {
            if (card.text(R.id.current_metric_value) != "80 kg") break
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }

        assertEquals("78.5 kg", card.text(R.id.current_metric_value))
        assertEquals("1.5 kg", card.text(R.id.delta_value))
        // The new value is stored after the old one, and the user's weight in UserDetails follows
        // it.
        assertEquals(listOf(80f, 78.5f), BodyMetricRepository(database).getMetrics("weight").map { it.value })
        assertEquals(Weight(78.5f, WeightUnit.KG), UserDetails(activity).getWeight())
    }

    @Test
    fun aProMetricShowsThePadlockAndLogValueAsksToBecomePro() {
        // A waist definition in cm and in with a 0.5 step; the test expects this metric to show
        // the pro label.
        BodyMetricDefinitionRepository(database).save(BodyMetricDefinition("waist", "Waist", BodyMetricDefinition.UnitType.OTHER,
            "cm", "in", 40, 200, Increment(0.5f), true, false))
        save("waist", 90f, daysAgo = 1)

        val card = showCard(type = "waist")
        assertEquals("90 cm", card.text(R.id.current_metric_value))
        // A single stored value gives no delta, so no arrow.
        assertEquals(View.GONE, card.findViewById<View>(R.id.delta_icon).visibility)
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.pro_label).visibility)

        card.findViewById<BottomActionCard>(R.id.bottom_action_card).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // Confirming the dialog opens a view intent whose data carries message=add_metric.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("add_metric", opened.data!!.getQueryParameter("message"))
    }

    @Test
    fun isHiddenWithoutTheClubsProgressTrackerAndForCoachesOutsideTheClub() {
        // A coach with no club id: the card is hidden even with the tracker on.
        settings(UserDetails.PREFERENCES).putBoolean(UserDetails.KEY_COACH, true).commit()
        assertEquals(View.GONE, showCard().visibility)
        // With club id 7 the coach sees it.
        settings(UserDetails.PREFERENCES).putLong(UserDetails.KEY_CLUB_ID, 7).commit()
        assertEquals(View.VISIBLE, showCard().visibility)
        settings(ClubFeatures.PREFERENCES).putBoolean(ClubFeatures.KEY_PROGRESS_TRACKER, false).commit()
        // Built directly, because showCard would switch the tracker back on; with the tracker off
        // the card is hidden.
        val card = ProgressCard(activity)
        activity.setContentView(card)
        assertEquals(View.GONE, card.visibility)
    }

    private companion object {
        /**
         * Milliseconds in a day: 24 * 60 * 60 * 1000 = 86,400,000.
         */
        const val DAY = 24 * 60 * 60 * 1000L
    }
}
