/*
 * Checks BodyCompositionCard: which body metrics it shows, the water circle's fill and its
 * animation, the tap into the progress overview, and when the card hides. Each test writes club
 * and user flags to shared preferences and metrics to the database, then builds the card in a 400
 * px wide layout. The local idle pumps the main looper and draws the whole window into a bitmap on
 * each step, which lets drawing-driven view animations advance, and it stops early once a given
 * condition holds. The third test instead steps the fill animation by hand through
 * getTransformation.
 */
package velrato.android.virtuagym.presentation.widget.card

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.animation.Transformation
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.domain.UserDetails
import velrato.android.common.domain.db.DatabaseHelper
import velrato.android.common.domain.db.bodymetric.BodyMetricRepository
import velrato.android.common.domain.model.bodymetric.BodyMetric
import velrato.android.common.domain.model.club.ClubFeatures
import velrato.android.common.presentation.widget.percentagecircle.PercentageCircle
import velrato.android.virtuagym.presentation.screen.progress.overview.view.ProgressOverviewActivity
import velrato.android.virtuagym.presentation.widget.card.bodycomposition.view.BodyCompositionCard
import velrato.android.virtuagym.pro.base54.R
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BodyCompositionCardTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Off-screen target for the window draws in idle.
     */
    private val frame = Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888))

    private fun settings(name: String) = activity.getSharedPreferences(name, Context.MODE_PRIVATE).edit()

    /**
     * Timestamp daysAgo whole days before now; 0 saves it at the current time.
     */
    private fun save(type: String, value: Float, daysAgo: Int = 0) =
        BodyMetricRepository(DatabaseHelper(activity)).save(BodyMetric(type, value, Timestamp(System.currentTimeMillis() - daysAgo * DAY)))

    /**
     * Up to times steps: stop as soon as until holds, otherwise sleep 5 ms of real time, advance
     * the fake clock by 50 ms and draw the window. The default of 30 steps covers 1500 ms of
     * looper time.
     */
    private fun idle(times: Int = 30, until: () -> Boolean = { false }) {
        for (i in 0 until times) {
            if (until()) return
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            activity.window.decorView.draw(frame)
        }
    }

    private fun showCard(): BodyCompositionCard {
        val card = BodyCompositionCard(activity, Robolectric.buildAttributeSet().build())
        // An exact 400 px width with wrapped height gives the card a measurable size, which the
        // fluid height checks depend on.
        activity.setContentView(LinearLayout(activity).apply { addView(card, LinearLayout.LayoutParams(400, LinearLayout.LayoutParams.WRAP_CONTENT)) })
        return card
    }

    private fun BodyCompositionCard.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun showsFatMuscleAndWaterWithTheWaterCircleFilledTo55AndOpensTheOverview() {
        settings(ClubFeatures.PREFERENCES).putBoolean(ClubFeatures.KEY_BODY_METRICS, true).commit()
        // The week-old 22 is older than the 20 saved now, and the card shows 20%.
        save("fat", 22f, daysAgo = 7)
        save("fat", 20f)
        // A tissue value is stored too, yet the three shown labels are Fat, Muscle and Water.
        save("tissue", 12f)
        save("muscle_perc", 40f)
        save("bodywater", 55f)

        val card = showCard()
        idle(until = { card.text(R.id.percentage_3).isNotEmpty() })
        idle(times = 20) // the water level rises for 600 ms

        assertEquals(View.VISIBLE, card.visibility)
        assertEquals(listOf("20%", "40%", "55%"), listOf(R.id.percentage_1, R.id.percentage_2, R.id.percentage_3).map { card.text(it) })
        assertEquals(listOf("Fat", "Muscle", "Water"), listOf(R.id.bodymetric_1, R.id.bodymetric_2, R.id.bodymetric_3).map { card.text(it) })
        val water = card.findViewById<PercentageCircle>(R.id.water)
        assertEquals(55, water.getPercentage())
        assertEquals("55", water.findViewById<TextView>(R.id.title).text.toString())
        val fluid = water.findViewById<View>(R.id.fluid)
        // Fluid height is the percentage of the circle's measured height, rounded: for a 200 px
        // circle, 0.55 * 200 = 110.
        assertEquals(Math.round(0.55f * water.measuredHeight), fluid.layoutParams.height)
        assertTrue(fluid.layoutParams.height > 0)

        card.findViewById<CardView>(R.id.card).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ProgressOverviewActivity::class.java.name, started.component!!.className)
        // The overview is asked to open on body composition.
        assertTrue(started.getBooleanExtra("extra_show_body_composition_on_start", false))
    }

    @Test
    fun showsTheWeightInTheCircleWithoutWaterAndOnlyWhereTheClubShowsBodyMetricsToMembersOrSignedOut() {
        save("weight", 80f)
        // Only weight is stored and the club's body metrics flag is unset: the card stays hidden.
        assertEquals(View.GONE, showCard().visibility)

        settings(ClubFeatures.PREFERENCES).putBoolean(ClubFeatures.KEY_BODY_METRICS, true).commit()
        settings(UserDetails.PREFERENCES).putLong(UserDetails.KEY_USER_ID, 1).commit()
        // Flag on and a user id, but no club id: still hidden.
        assertEquals(View.GONE, showCard().visibility)

        // Adding club id 7 makes the card show.
        settings(UserDetails.PREFERENCES).putLong(UserDetails.KEY_CLUB_ID, 7).commit()
        val card = showCard()
        val water = card.findViewById<PercentageCircle>(R.id.water)
        idle(until = { water.findViewById<TextView>(R.id.title).text.isNotEmpty() })
        assertEquals(View.VISIBLE, card.visibility)
        assertEquals("80 kg", water.findViewById<TextView>(R.id.title).text.toString())
        // With weight only, the circle shows 80 kg as its title and hides the caption.
        assertEquals(View.GONE, water.findViewById<TextView>(R.id.caption).visibility)
    }

    @Test
    fun animatePercentageRaisesTheFluidFromTheCurrentValueToTheNewOne() {
        settings(ClubFeatures.PREFERENCES).putBoolean(ClubFeatures.KEY_BODY_METRICS, true).commit()
        val card = showCard()
        // Two looper steps leave the card laid out, so water.measuredHeight is known.
        idle(times = 2)
        val water = card.findViewById<PercentageCircle>(R.id.water)
        water.setPercentage(20)
        PercentageCircle.animatePercentage(water, 80)
        val animation = water.animation
        // Setting startTime to 0 makes the times passed to getTransformation count from the
        // animation's start.
        animation.startTime = 0
        val fluid = water.findViewById<View>(R.id.fluid)

        animation.getTransformation(0, Transformation())
        // At time 0 the fluid is still at the old 20%, while the title already reads the new
        // value.
        assertEquals(Math.round(0.2f * water.measuredHeight), fluid.layoutParams.height)
        assertEquals("80", water.findViewById<TextView>(R.id.title).text.toString())
        // By 1200 ms the fluid has reached 80% and the stored percentage is 80.
        animation.getTransformation(1200, Transformation())
        assertEquals(Math.round(0.8f * water.measuredHeight), fluid.layoutParams.height)
        assertEquals(80, water.getPercentage())
    }

    private companion object {
        /**
         * Milliseconds in a day: 24 * 60 * 60 * 1000 = 86,400,000.
         */
        const val DAY = 24 * 60 * 60 * 1000L
    }
}
