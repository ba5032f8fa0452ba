/*
 * Checks CarouselFragment with three coloured pages. The checks cover images, text and indicators,
 * the small first-page layout, a timed auto-advance that runs back and forth, pausing with its
 * host, and recreation and return from the back stack. Rx's computation scheduler is replaced by a
 * TestScheduler, so the 5-second switch only happens when the test advances that clock. The main
 * looper is then run in 50 ms steps with a frame drawn after each step, so page scrolls finish.
 */
package velrato.android.common.presentation.widget

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rx.plugins.RxJavaHooks
import rx.schedulers.TestScheduler
import velrato.android.common.presentation.widget.fragment.carousel.CarouselFragment
import velrato.android.virtuagym.pro.base54.R
import java.time.Duration
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CarouselFragmentTest {

    /**
     * Installed while the test instance is built, before any fragment subscribes, so timers on the
     * computation scheduler use this clock; resetRx restores the default after each test.
     */
    private val clock = TestScheduler().also { scheduler -> RxJavaHooks.setOnComputationScheduler { scheduler } }
    private val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
    /**
     * A var so that the rotation test can swap in the instance the fragment manager recreates.
     */
    private var carousel: CarouselFragment = Intro()

    /** An intro carousel that sets its pages itself, so it can be recreated from saved state. */
    class Intro : CarouselFragment() {
        // The pages are set in init rather than by the caller, because after recreation the
        // fragment is rebuilt through its no-argument constructor and must supply its own pages.
        init {
            drawables = listOf(Color.RED, Color.GREEN, Color.BLUE).map { ColorDrawable(it) }
            titles = listOf("Welcome", "Train", "Track")
            subtitles = listOf("to your club", "with your coach", "your progress")
        }
    }

    @After
    fun resetRx() = RxJavaHooks.reset()

    private fun start() {
        // commitNow adds the fragment synchronously; idle then lets it lay out and draw.
        controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, carousel).commitNow()
        idle()
    }

    private val frame = Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888))

    /** Runs the main looper for a second, drawing a frame every 50 ms so that page scrolls advance. */
    private fun idle() = repeat(20) {
        // 20 steps of 50 ms make one second of main-looper time; the draw after each step lets
        // scroll animations progress.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        controller.get().window.decorView.draw(frame)
    }

    private fun pager() = carousel.requireView().findViewById<ViewPager>(R.id.pager)

    private fun text(id: Int) = pager().findViewById<TextView>(id).text.toString()

    private fun images() = carousel.requireView().findViewById<ViewGroup>(R.id.images_holder)

    /**
     * Moves the Rx clock past one 5-second switch, lets the scroll settle, then returns the page
     * now shown.
     */
    private fun fiveSecondsLater(): Int {
        clock.advanceTimeBy(5, TimeUnit.SECONDS)
        idle()
        return pager().currentItem
    }

    @Test
    fun showsImagesTextPagesAndIndicatorsThenAdvancesBackAndForthWhileResumed() {
        start()
        val indicators = carousel.requireView().findViewById<ViewGroup>(R.id.indicator_holder)
        assertEquals(3, images().childCount)
        assertEquals(3, indicators.childCount)
        assertEquals(View.VISIBLE, indicators.visibility)
        assertEquals(0, pager().currentItem)
        assertEquals("Welcome", text(R.id.big_title))
        assertEquals("to your club", text(R.id.big_subtitle))
        assertEquals(1f, images().getChildAt(0).alpha)

        // 1, 2, 1, 0, 1: at the last page the carousel turns back instead of wrapping to page 0,
        // and it turns again at page 0.
        assertEquals(listOf(1, 2, 1, 0, 1), List(5) { fiveSecondsLater() })
        // the image of page 1 shows; page 2's faded out again
        assertEquals(listOf(1f, 1f, 0f), List(3) { images().getChildAt(it).alpha })

        controller.pause()
        // While paused, 5 seconds pass on the clock but the pager stays on page 1.
        assertEquals(1, fiveSecondsLater())
        controller.resume()
        idle()
        // After resuming, the next switch goes from 1 to 2, continuing the upward direction of the
        // last move (0 to 1) before the pause.
        assertEquals(2, fiveSecondsLater())
    }

    @Test
    fun firstPageUsesTheSmallLayoutUnlessBigAndStaysPutWithoutAutoSwitch() {
        // Both flags are set before start, so they take effect when the view is created.
        carousel.firstPageBig = false
        carousel.autoSwitch = false
        start()

        assertEquals("Welcome", text(R.id.title_view))
        assertEquals("to your club", text(R.id.text_view))
        // With a small first page, the big title view exists but is empty.
        assertEquals("", text(R.id.big_title))
        // With autoSwitch off, advancing the clock leaves the pager on page 0.
        assertEquals(0, fiveSecondsLater())
    }

    /**
     * Collects every non-empty TextView text under view, depth-first.
     */
    private fun texts(view: View): List<String> = if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else listOfNotNull((view as? TextView)?.text?.toString()).filter { it.isNotEmpty() }

    @Test
    fun keepsItsPageTextsAfterARotationAndItsPagesAfterComingBackFromTheBackStack() {
        start()
        // Recreating destroys the activity and its fragment, as a rotation would, and restores
        // them from saved state.
        controller.recreate()
        carousel = controller.get().supportFragmentManager.fragments.single() as CarouselFragment
        idle()
        // Sorted, so that view order does not matter. Only pages 0 and 1 have views yet, which is
        // why "Track" and "your progress" are absent.
        assertEquals(listOf("Train", "Welcome", "to your club", "with your coach"), texts(pager()).sorted())

        val manager = controller.get().supportFragmentManager
        // Replacing the carousel with an empty fragment on the back stack destroys its view.
        // Popping the stack rebuilds it.
        manager.beginTransaction().replace(android.R.id.content, Fragment()).addToBackStack(null).commit()
        idle()
        manager.popBackStack()
        idle()
        // The same sequence as after a fresh start shows that the pages and the timer are rebuilt
        // after the return.
        assertEquals(listOf(1, 2, 1, 0, 1), List(5) { fiveSecondsLater() })
    }
}
