/*
 * Checks that BrandAwareFilterButton shows its selection state with the brand colour stored under
 * PrimaryColor's preferences. The checked parts are text colour, font and the colour of its
 * outline. The whole window is laid out and drawn into a bitmap with native graphics, and one
 * pixel on each outline's left edge is sampled. Two buttons share a row, so a selected and a
 * deselected outline are compared in the same frame.
 */
package velrato.android.common.presentation.widget

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import velrato.android.common.domain.branding.PrimaryColor
import velrato.android.common.presentation.widget.filterbutton.BrandAwareFilterButton
import velrato.android.virtuagym.pro.base54.R

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xxhdpi") // a 1dp outline is 3 whole pixels
class BrandAwareFilterButtonTest {

    /**
     * The same hex that is written to the preferences below; the assertions compare against this
     * parsed value.
     */
    private val brand = Color.parseColor("#E53935")
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get().apply {
        // commit writes synchronously, so the colour is stored before the buttons below are
        // created.
        getSharedPreferences(PrimaryColor.SETTINGS, Context.MODE_PRIVATE).edit()
            .putString(PrimaryColor.KEY_PRIMARY_COLOR, "#E53935").commit()
    }
    private val grey = ContextCompat.getColor(activity, R.color.grey_outline)
    private val row = LinearLayout(activity).also { activity.setContentView(it) }
    private val cardio = BrandAwareFilterButton(activity).also { row.addView(it); it.setText("Cardio") }
    /**
     * The second button takes its text from a string resource, which covers the resource overload
     * of setText.
     */
    private val levels = BrandAwareFilterButton(activity).also { row.addView(it); it.setText(R.string.app_name) }

    @Test
    fun selectedShowsBrandStrokeAndSemiBoldDeselectedGreyAndRegular() {
        cardio.select()
        // levels is selected and then deselected, which checks that deselect fully undoes select.
        levels.select()
        levels.deselect()
        val screen = draw()

        assertTrue(cardio.selected)
        assertFalse(levels.selected)
        assertEquals("Cardio", title(cardio).text.toString())
        assertEquals(brand, title(cardio).currentTextColor)
        assertSame(ResourcesCompat.getFont(activity, R.font.sofia_pro_semi_bold), title(cardio).typeface)
        assertEquals(ContextCompat.getColor(activity, R.color.fg_text_primary), title(levels).currentTextColor)
        assertSame(ResourcesCompat.getFont(activity, R.font.sofia_pro_regular), title(levels).typeface)
        // each button's outline in its own colour, though both share one background resource
        assertEquals(brand, strokeOf(cardio, screen))
        assertEquals(grey, strokeOf(levels, screen))
    }

    @Test
    fun stateChosenWhileHiddenIsAppliedWhenDrawn() {
        // The button is hidden before select, to check when a state chosen off screen is applied.
        cardio.visibility = View.GONE
        cardio.select()
        // While GONE, the text still has the primary colour; the brand colour appears only after
        // drawing.
        assertEquals(ContextCompat.getColor(activity, R.color.fg_text_primary), title(cardio).currentTextColor)

        cardio.visibility = View.VISIBLE
        val screen = draw()
        assertEquals(brand, title(cardio).currentTextColor)
        assertEquals(brand, strokeOf(cardio, screen))
    }

    private fun title(button: View) = button.findViewById<TextView>(R.id.title)

    private fun draw(): Bitmap {
        val root = activity.window.decorView
        // Exact 480 × 320 measure and layout give every view a position and size before it is
        // drawn into the bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 480, 320)
        return Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888).also { root.draw(Canvas(it)) }
    }

    /** The colour of the outline's left edge (inside its anti-aliased rim), half-way down. */
    private fun strokeOf(button: View, screen: Bitmap): Int {
        // The view with id root carries the outline; its window location matches bitmap
        // coordinates because the decor view is drawn from (0, 0).
        val outline = button.findViewById<View>(R.id.root)
        val at = IntArray(2).also { outline.getLocationInWindow(it) }
        // With a 3 px stroke at xxhdpi, columns x to x + 2 belong to the outline and x + 1 is its
        // middle; y is half the outline's height.
        return screen.getPixel(at[0] + 1, at[1] + outline.height / 2)
    }
}
