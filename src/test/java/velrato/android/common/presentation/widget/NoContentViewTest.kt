/*
 * Checks NoContentView on an activity. The view starts hidden and then shows an image, text and an
 * action button. The image is tinted with the brand colour from PrimaryColor's preferences, or
 * with R.color.primary when none is stored. A null or empty part hides its view, even one a
 * previous call made visible.
 */
package velrato.android.common.presentation.widget

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import velrato.android.common.domain.branding.PrimaryColor
import velrato.android.common.presentation.widget.nocontent.NoContentView
import velrato.android.virtuagym.pro.base54.R

@RunWith(RobolectricTestRunner::class)
class NoContentViewTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Built from an empty attribute set, so only the code calls in each test configure it.
     */
    private val view = NoContentView(activity, Robolectric.buildAttributeSet().build())
        .also { activity.setContentView(it) }

    private fun <T : View> find(id: Int) = view.findViewById<T>(id)

    @Test
    fun showsIconTextAndBrandTintedImageWithAnActionButton() {
        // Stored with commit, so the colour is present before tintImage reads it.
        activity.getSharedPreferences(PrimaryColor.SETTINGS, Context.MODE_PRIVATE).edit()
            .putString(PrimaryColor.KEY_PRIMARY_COLOR, "#00AA00").commit()
        var actions = 0
        // The view is hidden until content is set.
        assertEquals(View.GONE, view.visibility)

        view.setContentWithAction(R.drawable.filled_indicator, "No activities yet", "Add activity") { actions++ }
        // The first argument ends up as the image's height and the second as its width, as the
        // next assertions show.
        view.setImageSize(40, 50)
        view.tintImage()

        val image = find<ImageView>(R.id.image)
        assertEquals(View.VISIBLE, image.visibility)
        assertEquals(40, image.layoutParams.height)
        assertEquals(50, image.layoutParams.width)
        assertEquals(PorterDuffColorFilter(Color.parseColor("#00AA00"), PorterDuff.Mode.SRC_ATOP), image.colorFilter)
        assertEquals("No activities yet", find<TextView>(R.id.text).text.toString())
        assertEquals("Add activity", find<TextView>(R.id.no_content_button_text).text.toString())
        // performClick returns true only because a click listener is set on the button.
        assertTrue(find<View>(R.id.no_content_button).performClick())
        assertEquals(1, actions)
    }

    @Test
    fun nullPartsAndAnEmptyLabelAreHiddenAndTheDefaultBrandColourTints() {
        view.setContentWithAction(R.drawable.filled_indicator, "x", "Retry") {}
        // The previous call made every part visible, so this one shows that null parts and an
        // empty label actively hide their views.
        view.setContentWithAction(null, null, "") {}
        assertEquals(View.GONE, find<View>(R.id.image).visibility)
        assertEquals(View.GONE, find<View>(R.id.text).visibility)
        assertEquals(View.GONE, find<View>(R.id.no_content_button).visibility)

        view.setContentRes(R.drawable.empty_indicator, R.string.app_name)
        // A text set after setContentRes makes the text view visible with that text.
        view.setText("Nothing found")
        assertEquals(View.VISIBLE, find<View>(R.id.text).visibility)
        assertEquals("Nothing found", find<TextView>(R.id.text).text.toString())
        view.setContentText(null, null)
        view.setText(R.string.app_name)
        // Once setContentText(null, null) has hidden the text, setting a string resource leaves it
        // hidden.
        assertEquals(View.GONE, find<View>(R.id.text).visibility)

        view.tintImage()
        val primary = ContextCompat.getColor(activity, R.color.primary)
        // This test stores no brand colour, so the tint falls back to R.color.primary.
        assertEquals(PorterDuffColorFilter(primary, PorterDuff.Mode.SRC_ATOP), find<ImageView>(R.id.image).colorFilter)
    }
}
