/*
 * Drives WeightIntakeFragment inside a bare FragmentActivity under Robolectric, checking how it
 * shows, converts, caps and saves the user's weight. Each test seeds a weight through UserDetails,
 * attaches the fragment with start(), edits the weight_input field or taps the lbs chip, then
 * submits the page. The save runs away from the main thread, so waitForSave polls the body-metric
 * table while idling the main looper. Only after that do the assertions read UserDetails, the
 * table and the shared preferences.
 */
package velrato.android.virtuagym.presentation.screen.onboarding.weight.view

import android.content.Context
import android.os.Looper
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import velrato.android.common.Prefs
import velrato.android.common.data.unit.Weight
import velrato.android.common.data.unit.WeightUnit
import velrato.android.common.domain.UserDetails
import velrato.android.common.domain.db.DatabaseHelper
import velrato.android.common.domain.db.bodymetric.BodyMetricRepository
import velrato.android.common.presentation.screen.breadcrumbfragment.BreadCrumbFragment
import velrato.android.common.presentation.widget.filterbutton.BrandAwareFilterButton
import velrato.android.virtuagym.pro.base54.R
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WeightIntakeFragmentTest {

    /**
     * The host implements BreadCrumbFragment.Listener only to count goToNextPage calls, so a test
     * can check that submitting moved the flow on exactly once.
     */
    class FlowActivity : FragmentActivity(), BreadCrumbFragment.Listener {
        var nextPages = 0
        override fun goToNextPage() {
            nextPages++
        }
    }

    /**
     * JUnit builds a new instance of the test class for each test method, so every test gets its
     * own set-up activity, UserDetails and database helper.
     */
    private val activity = Robolectric.buildActivity(FlowActivity::class.java).setup().get()
    private val userDetails = UserDetails(activity)
    // the schema is made here first, before the app's own helper opens the database on a background thread
    private val database = DatabaseHelper(activity).apply { writableDatabase }

    /**
     * The theme is set before the fragment is added so its layout inflates with the app's
     * attributes. commitNow attaches the fragment synchronously, so requireView() works as soon as
     * this returns.
     */
    private fun start(): WeightIntakeFragment {
        activity.setTheme(R.style.AppTheme)
        val fragment = WeightIntakeFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    private fun WeightIntakeFragment.input() = requireView().findViewById<EditText>(R.id.weight_input)

    /**
     * Returns every stored "weight" metric value in the order the repository gives them. The first
     * test expects 100 stored after a 220.46 lbs entry, so the values come back in kg.
     */
    private fun savedWeights() = BodyMetricRepository(database).getMetrics("weight").map { it.value }

    /**
     * Runs at most 40 rounds of a 5 ms sleep plus 50 ms of main-looper time, about 2.2 s in all.
     * It returns as soon as a weight row appears; otherwise it returns silently and leaves the
     * failure to the assertions that follow.
     */
    private fun waitForSave() {
        for (i in 0 until 40) {
            if (savedWeights().isNotEmpty()) return
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
    }

    @Test
    fun convertsTheWeightToLbsWhenThatUnitIsPickedAndSavesIt() {
        // 100 kg is seeded, so the lbs chip must show about 100 × 2.2046 = 220.46 in the field,
        // while the stored metric stays at 100 kg.
        userDetails.setWeight(Weight(100f, WeightUnit.KG))
        val fragment = start()
        assertEquals("100.0", fragment.input().text.toString())
        assertEquals("kg", fragment.requireView().findViewById<android.widget.TextView>(R.id.weight_unit_label).text.toString())

        fragment.requireView().findViewById<BrandAwareFilterButton>(R.id.weight_lbs_chip).performClick()

        assertEquals(220.46f, fragment.input().text.toString().toFloat(), 0.01f)
        assertEquals("lbs", fragment.requireView().findViewById<android.widget.TextView>(R.id.weight_unit_label).text.toString())
        assertTrue(fragment.requireView().findViewById<BrandAwareFilterButton>(R.id.weight_lbs_chip).selected)

        // Pressing the keyboard's done action is what submits here; the host's counter then shows
        // exactly one page change.
        fragment.input().onEditorAction(EditorInfo.IME_ACTION_DONE)
        waitForSave()
        assertEquals(1, activity.nextPages)
        assertEquals(WeightUnit.LBS, userDetails.getWeight().unit)
        assertEquals(220.46f, userDetails.getWeight().value, 0.01f)
        assertEquals(100f, savedWeights().single(), 0.01f)
        // The unit switch is also recorded as a flag in the app's preferences file.
        assertTrue(activity.getSharedPreferences(Prefs.PREFERENCES, Context.MODE_PRIVATE).getBoolean("intake_weight_unit_changed", false))
    }

    @Test
    fun savesAtLeast20AndCapsTypedWeightsAt799point9() {
        userDetails.setWeight(Weight(70f, WeightUnit.KG))
        val fragment = start()

        // Text above the cap is replaced at once by 799.9, before any submit.
        fragment.input().setText("950")
        assertEquals("799.9", fragment.input().text.toString())

        // 5 is below the floor, so submitting saves 20 kg to both UserDetails and the metric
        // table.
        fragment.input().setText("5")
        fragment.onGoToNextPage()
        waitForSave()
        assertEquals(Weight(20f, WeightUnit.KG), userDetails.getWeight())
        assertEquals(listOf(20f), savedWeights())
    }

    @Test
    fun keepsTheLastValidWeightForTextThatIsNoNumberAndSavesNothingUnchanged() {
        userDetails.setWeight(Weight(70f, WeightUnit.KG))
        val fragment = start()

        // 72 becomes the last valid weight. The empty text that follows is no number, so 72 is
        // what gets saved.
        fragment.input().setText("72")
        fragment.input().setText("")
        fragment.onGoToNextPage()
        waitForSave()
        assertEquals(Weight(72f, WeightUnit.KG), userDetails.getWeight())

        // A second fragment starts from the stored 72 kg, and submitting it unchanged must add no
        // second metric row. The ten looper idles give any save that should not happen time to
        // show up.
        val again = start()
        again.onGoToNextPage()
        repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }
        assertEquals(listOf(72f), savedWeights())
    }
}
