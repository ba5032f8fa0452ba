/*
 * Checks NutritionPlanCard: with the club's nutrition feature on, it shows the saved plan's goal
 * weight, daily calories and macro split as text and as pie slices, and the coach flags in the
 * user's settings decide whether it shows at all. showCard attaches the card and pumps the main
 * looper in 50 ms steps until the title has text, for at most 60 steps.
 */
package velrato.android.virtuagym.presentation.widget.card

import android.app.Activity
import android.content.Context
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
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.data.unit.Weight
import velrato.android.common.data.unit.WeightUnit
import velrato.android.common.domain.UserDetails
import velrato.android.common.domain.db.DatabaseHelper
import velrato.android.common.domain.db.nutrition.NutritionPlanRepository
import velrato.android.common.domain.model.club.ClubFeatures
import velrato.android.common.domain.model.nutrition.NutritionPlan
import velrato.android.virtuagym.presentation.widget.card.nutrition.plan.view.NutritionPlanCard
import velrato.android.virtuagym.presentation.widget.card.nutrition.plan.view.NutritionPlanPieChart
import velrato.android.virtuagym.pro.base54.R
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NutritionPlanCardTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun settings(name: String) = activity.getSharedPreferences(name, Context.MODE_PRIVATE).edit()

    private fun showCard(): NutritionPlanCard {
        val card = NutritionPlanCard(activity, Robolectric.buildAttributeSet().build())
        activity.setContentView(LinearLayout(activity).apply { addView(card) })
        // A hidden card never fills its title, so for it the loop runs all 60 steps, 3000 ms of
        // looper time.
        for (i in 0 until 60) {
            if (card.text(R.id.title).isNotEmpty()) break
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
        return card
    }

    private fun NutritionPlanCard.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun showsThePlansGoalAndMacroSplitAsAPieChart() {
        settings(ClubFeatures.PREFERENCES).putBoolean(ClubFeatures.KEY_NUTRITION, true).commit()
        NutritionPlanRepository(DatabaseHelper(activity)).save(
            NutritionPlan(Weight(72.46f, WeightUnit.KG), Timestamp(0), 2100, 30, 25, 45))

        val card = showCard()

        // The goal is shown to one decimal: 72.46 becomes 72.5.
        assertEquals("Goal: 72.5 kg", card.text(R.id.title))
        assertEquals("2100", card.text(R.id.daily_advice_value))
        assertEquals("Kcal", card.text(R.id.daily_advice_label))
        assertEquals(listOf("30%", "25%", "45%"), listOf(R.id.protein_value, R.id.fats_value, R.id.carb_value).map { card.text(it) })
        val slices = card.findViewById<NutritionPlanPieChart>(R.id.chart).data!!.dataSet
        // Slice values follow protein, fats and carbs, matching the percentages above.
        assertEquals(listOf(30f, 25f, 45f), slices.entries.map { it.value })
        // No promotion for a member without coach flags.
        assertEquals(View.GONE, card.findViewById<View>(R.id.promotion_container).visibility)
    }

    @Test
    fun isShownToCoachesWithThePromotionAndHiddenForMembersWithACoach() {
        settings(ClubFeatures.PREFERENCES).putBoolean(ClubFeatures.KEY_NUTRITION, true).commit()
        settings(UserDetails.PREFERENCES).putBoolean(UserDetails.KEY_HAS_COACH, true).commit()
        // A member who has a coach does not see the card.
        assertEquals(View.GONE, showCard().visibility)

        // With the coach flag set as well, the card shows with its promotion.
        settings(UserDetails.PREFERENCES).putBoolean(UserDetails.KEY_COACH, true).commit()
        val card = showCard()
        assertEquals(View.VISIBLE, card.visibility)
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.promotion_container).visibility)
    }
}
