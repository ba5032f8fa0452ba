/*
 * Drives the training summary screen end to end under Robolectric. A @Before step writes exercise
 * definitions and logged activities to the database, and each test opens the screen the way the
 * training details screen does through start(). Assertions then read the shown figures, the share
 * picture's rows, analytics events and the intents the activity fires. The celebration plays
 * unless skipAnimation is set, so tests call idle() to let it finish before touching the share
 * controls. The helpers cards() and imageRows() turn view trees into plain strings, so a whole
 * screen is compared with one assertEquals.
 */
package velrato.android.virtuagym.presentation.screen.training.summary.view

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import android.app.AlertDialog
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import velrato.android.activity_core.domain.db.activity.ActivityRepository
import velrato.android.activity_core.domain.db.activitydefinition.ActivityDefinitionRepository
import velrato.android.activity_core.domain.model.activity.Activity as LoggedActivity
import velrato.android.activity_core.domain.model.activity.set.SetType
import velrato.android.activity_core.domain.model.activity.set.StrengthSet
import velrato.android.activity_core.domain.model.activitydefinition.ActivityDefinition
import velrato.android.activity_core.domain.model.activitydefinition.Type
import velrato.android.common.data.analytics.AnalyticsScreen
import velrato.android.common.data.unit.Weight
import velrato.android.common.data.unit.WeightUnit
import velrato.android.common.domain.db.DatabaseHelper
import velrato.android.common.domain.model.difficulty.Difficulty
import velrato.android.virtuagym.pro.base54.R
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TrainingSummaryActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun logTwoStrengthActivities() {
        // as a sync would: the exercises and the session's logged activities go into the database
        val database = DatabaseHelper(app)
        ActivityDefinitionRepository(database).apply {
            save(ActivityDefinition(1, "Bench press", Type.STRENGTH, Difficulty.BEGINNER, primaryMuscles = "Chest", secondaryMuscles = "Triceps"))
            save(ActivityDefinition(2, "Squat", Type.STRENGTH, Difficulty.INTERMEDIATE, primaryMuscles = "Quadriceps, Glutes"))
        }
        ActivityRepository(database).apply {
            // a1 and a2 share session-1 and are the only rows the summary may count. a3 sits in
            // another session with much larger numbers, so if it leaked into the totals every
            // asserted figure would change.
            save(LoggedActivity("a1", "session-1", 1, 1000, 300, 45, 0.0, listOf(set(10, 40f), set(8, 50f))))
            // Three sets of 12 × 60 kg give 2,160 kg. Adding a1's 10 × 40 + 8 × 50 = 800 kg makes
            // the 2,960 kg expected later, and 2 + 3 sets make the 5.
            save(LoggedActivity("a2", "session-1", 2, 2000, 454, 80, 0.0, List(3) { set(12, 60f) }))
            save(LoggedActivity("a3", "other-session", 2, 3000, 600, 500, 0.0, listOf(set(5, 100f))))
        }
        database.close()
    }

    @Test
    fun celebratesTheSessionThenSharesAJpegOfThePictureWithTheChosenFigures() {
        val activity = start(skipAnimation = false)
        val complete = activity.findViewById<View>(R.id.workout_complete_view)
        // The expected 125 is 45 + 80, and 12:34 is 300 + 454 = 754 seconds, both taken from a1
        // and a2 only.
        assertEquals("125", text(complete, R.id.kcal_burned))
        assertEquals("12:34", text(complete, R.id.duration_value))
        assertEquals(listOf("2 Activities", "2,960 kg Weight lifted", "5 Sets done"), cards(activity))
        // Only three figures exist, so the fourth card stays hidden and cards() skips it.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.single_info_card_4).visibility)
        // Takes the bundle of the latest screen_view event; its source must name the screen passed
        // in the launch intent.
        val screenView = FirebaseAnalytics.getInstance(app).loggedEvents.last { it.first == "screen_view" }.second!!
        assertEquals("training_summary", screenView.getString("screen_name"))
        assertEquals("training_details", screenView.getString("source"))

        // Lets the celebration animation run out before the share button is clicked.
        idle()
        activity.findViewById<View>(R.id.share_results_button).performClick()
        idle()
        // the first three figures are on the picture, in one row
        assertEquals(listOf(listOf("12:34", "2", "2,960 kg")), imageRows(activity))
        activity.findViewById<View>(R.id.change_values_button).performClick()
        val options = activity.findViewById<ViewGroup>(R.id.share_customize_options)
        assertEquals(View.VISIBLE, options.visibility)
        (0 until options.childCount).map { options.getChildAt(it) as CheckBox }
            .first { it.text == "5 Sets done" }.performClick()
        idle()
        // only the top row may be short
        assertEquals(listOf(listOf("12:34"), listOf("2", "2,960 kg", "5")), imageRows(activity))

        activity.findViewById<View>(R.id.share_button).performClick()
        // The share button fires a chooser that wraps the ACTION_SEND intent, and the inner intent
        // carries the content Uri of the written image.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("image/jpeg", send.type)
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("velrato.android.virtuagym.pro.base54.fileprovider", uri.authority)
        // The file is found in the cache directory by the Uri's last segment, so the test expects
        // the image to be written directly there under that name.
        val jpeg = File(app.cacheDir, uri.lastPathSegment!!).readBytes()
        // JPEG data starts with the bytes FF D8, so these two bytes show the picture was really
        // encoded as JPEG.
        assertArrayEquals(byteArrayOf(0xFF.toByte(), 0xD8.toByte()), jpeg.copyOf(2))
    }

    @Test
    fun skippingTheAnimationGoesStraightToTheSharePicture() {
        val activity = start(skipAnimation = true)
        // With the animation skipped, the finished banner and the first share button never show.
        // The share button and picture are ready at once, with the default figures in a single
        // row.
        idle()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.workout_finished).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.share_results_button).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.share_button).visibility)
        assertEquals(1, imageRows(activity).size)
    }

    @Test
    fun aPictureFromTheGalleryReplacesTheImageAndACancelledPickKeepsIt() {
        val activity = start(skipAnimation = true)
        activity.findViewById<View>(R.id.change_image_button).performClick()
        val options = ShadowDialog.getLatestDialog() as AlertDialog
        // Item 1 of the image options dialog is the gallery choice, and the click below picks that
        // same position.
        assertEquals("Choose from gallery", options.listView.adapter.getItem(1))
        options.listView.performItemClick(null, 1, 1)
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)

        val image = activity.findViewById<android.widget.ImageView>(R.id.image)
        val before = image.drawable
        // A cancelled result must leave the very same drawable object, checked by identity rather
        // than equality.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, Intent())
        assertTrue(before === image.drawable)

        // A 4 × 4 solid green PNG is written to the cache and returned as the picked file Uri, so
        // any pixel of the new drawable must then be green.
        val picture = File(app.cacheDir, "picked.png")
        picture.outputStream().use {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GREEN) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        assertEquals(Color.GREEN, (image.drawable as BitmapDrawable).bitmap.getPixel(1, 1))
        // Changing the image must log its analytics event as the latest entry.
        assertEquals("training_share_image_change", FirebaseAnalytics.getInstance(app).loggedEvents.last().first)
    }

    private fun start(skipAnimation: Boolean): TrainingSummaryActivity {
        // as TrainingDetailsActivity.openTrainingSummary builds it
        val intent = Intent(app, TrainingSummaryActivity::class.java)
        intent.putExtra("extra_session_guid", "session-1")
        intent.putExtra("extra_image_id", "")
        intent.putExtra("extra_skip_animation", skipAnimation)
        intent.putExtra("extra_source_screen", AnalyticsScreen.TRAINING_DETAILS)
        return Robolectric.buildActivity(TrainingSummaryActivity::class.java, intent).setup().get()
    }

    private fun set(reps: Int, kg: Float) = StrengthSet(reps, Weight(kg, WeightUnit.KG), SetType.REPS, 60)

    /**
     * Advances the main looper 40 times by 50 ms, two seconds in all, running delayed work such as
     * animation frames in between.
     */
    private fun idle() = repeat(40) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }

    private fun text(parent: View, id: Int) = parent.findViewById<TextView>(id).text.toString()

    /**
     * Pairs each card with its title and subtitle ids as ((card, title), subtitle) and keeps
     * visible cards only. It then joins title and subtitle with a space, so "2" and "Activities"
     * give "2 Activities".
     */
    private fun cards(activity: Activity) = listOf(R.id.single_info_card_1, R.id.single_info_card_2, R.id.single_info_card_3, R.id.single_info_card_4)
        .zip(listOf(R.id.single_info_card_1_title, R.id.single_info_card_2_title, R.id.single_info_card_3_title, R.id.single_info_card_4_title))
        .zip(listOf(R.id.single_info_card_1_subtitle, R.id.single_info_card_2_subtitle, R.id.single_info_card_3_subtitle, R.id.single_info_card_4_subtitle))
        .filter { (ids, _) -> activity.findViewById<View>(ids.first).visibility == View.VISIBLE }
        .map { (ids, subtitle) -> text(activity.window.decorView, ids.second) + " " + text(activity.window.decorView, subtitle) }

    /** The figures on the share picture, row by row. */
    private fun imageRows(activity: Activity): List<List<String>> {
        // Each child of the holder is one row, and each child of a row holds one figure in its
        // title_view.
        val holder = activity.findViewById<ViewGroup>(R.id.image_data_holder)
        return (0 until holder.childCount).map { holder.getChildAt(it) as ViewGroup }.map { row ->
            (0 until row.childCount).map { text(row.getChildAt(it), R.id.title_view) }
        }
    }
}
