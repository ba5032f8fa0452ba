/*
 * Tests the training-details screen end to end against a real database. Each test seeds today's
 * three strength activities with day() before start(), because start() builds the screen from that
 * data, idles the main looper and lays the list out. After that, the tests drive the list
 * directly: a swipe, a tap on a set, a long press with a menu and dialog, or a drag through the
 * touch helper's callback. They then check the header label, the rows and what ActivityRepository
 * holds. The database, repository and day boundary are fields, so each test's setup and assertions
 * share one store.
 */
package velrato.android.virtuagym.presentation.screen.diary.detail.view

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import velrato.android.activity_core.domain.db.activity.ActivityRepository
import velrato.android.activity_core.domain.db.activitydefinition.ActivityDefinitionRepository
import velrato.android.activity_core.domain.model.activity.Activity as PlannedActivity
import velrato.android.activity_core.domain.model.activity.set.SetType
import velrato.android.activity_core.domain.model.activity.set.StrengthSet
import velrato.android.activity_core.domain.model.activityeditabledata.ActivityEditableData
import velrato.android.activity_core.domain.model.activitydefinition.ActivityDefinition
import velrato.android.activity_core.domain.model.activitydefinition.Type
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.data.unit.Weight
import velrato.android.common.data.unit.WeightUnit
import velrato.android.common.domain.db.DatabaseHelper
import velrato.android.common.domain.model.difficulty.Difficulty
import velrato.android.virtuagym.presentation.screen.activity.editor.view.ActivityEditorActivity
import velrato.android.virtuagym.presentation.screen.diary.detail.presenter.TrainingDetailsPresenter.DisplayState
import velrato.android.virtuagym.presentation.screen.training.summary.view.TrainingSummaryActivity
import velrato.android.virtuagym.presentation.screen.diary.overview.model.DiarySingleActivitiesItem
import velrato.android.virtuagym.pro.base54.R
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TrainingDetailsActivityTest {

    /**
     * The Robolectric application backs the database and every intent built here.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val database = DatabaseHelper(app)
    private val activities = ActivityRepository(database)
    /**
     * Start of the current day; the seeded activities use its millis, and findBetween reads from
     * here to endOfDay().
     */
    private val today = Timestamp.now().startOfDay()
    /**
     * Seeding order is also display order, so titles(list) is expected to equal this list as long
     * as no row has moved.
     */
    private val names = listOf("Bench press", "Squat", "Deadlift")

    /** A day with three strength activities (as a sync would put them), [done] of them done, in plan [planId] if given. */
    private fun day(done: Int = 0, planId: Long? = null) {
        // Definitions get ids 1, 2 and 3, which the activities below reference through i + 1L; a
        // row's title and definition therefore always agree.
        ActivityDefinitionRepository(database).apply {
            names.forEachIndexed { i, name -> save(ActivityDefinition(i + 1L, name, Type.STRENGTH, Difficulty.BEGINNER)) }
        }
        // Guids are "a0".."a2" in session "session-1", each with one set of 10 reps at 40 kg.
        // isDone = i < done marks the first [done] rows, so done = 1 marks only "a0" and done = 3
        // marks all three.
        names.forEachIndexed { i, name ->
            activities.save(PlannedActivity("a$i", "session-1", i + 1L, today.millis, 0, 0, 0.0,
                listOf(StrengthSet(10, Weight(40f, WeightUnit.KG), SetType.REPS, 60)), title = name, planId = planId, isDone = i < done, order = i))
        }
    }

    /**
     * The item carries no activities of its own, only the cover id, so the rows must come from the
     * database. The plan id and timestamp go under literal keys, and these must match what the
     * activity reads.
     */
    private fun start(state: DisplayState = DisplayState.SINGLE, planId: Long = 0, cover: String? = null): Pair<TrainingDetailsActivity, RecyclerView> {
        val intent = Intent(app, TrainingDetailsActivity::class.java)
            .putExtra(TrainingDetailsActivity.EXTRA_DIARY_SINGLE_ACTIVITIES_ITEM, DiarySingleActivitiesItem(emptyList(), cover))
            .putExtra(TrainingDetailsActivity.EXTRA_DISPLAY_STATE, state)
            .putExtra("extra_plan_instance_local_id", planId)
            .putExtra("extra_timestamp", today)
        // setup() takes the activity through create, start and resume, so its presenter has
        // already asked for the day's data when this returns.
        val activity = Robolectric.buildActivity(TrainingDetailsActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.list)
        // Idling first lets posted loads finish; layout() then binds view holders, without which
        // row() would find none.
        idle()
        layout(list)
        return activity to list
    }

    private fun layout(list: RecyclerView) {
        // An exact 1080 x 8000 size is tall enough for every row to be laid out at once, so each
        // adapter position has a view holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 8000)
    }

    /**
     * Ten steps of 50 ms advance the paused main looper by 500 ms and run everything due in that
     * time.
     */
    private fun idle() = repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }

    /**
     * The non-null assertion fails the test at once if the position was not laid out.
     */
    private fun row(list: RecyclerView, position: Int): RecyclerView.ViewHolder = list.findViewHolderForAdapterPosition(position)!!

    /**
     * The last adapter position is skipped, so the three titles can only equal names if the
     * adapter holds four items.
     */
    private fun titles(list: RecyclerView): List<String> = (0 until list.adapter!!.itemCount - 1).map {
        row(list, it).itemView.findViewById<TextView>(R.id.item_title).text.toString()
    }

    /**
     * Reflection reads ItemTouchHelper's private mCallback, so tests can call onSwiped, onMove and
     * clearView without faking finger gestures.
     */
    private fun callback(helper: ItemTouchHelper): ItemTouchHelper.Callback =
        ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback

    private fun label(activity: Activity) = activity.findViewById<TextView>(R.id.activity_list_header_done_label).text.toString()

    @Test
    fun aSwipeMarksTheActivityDoneAndTheHeaderCountsIt() {
        day()
        val (activity, list) = start()
        assertEquals(names, titles(list))
        assertEquals("0/3 activities done", label(activity))

        // Attached touch helpers show up as item decorations. Of the two here, the swipe helper is
        // whichever one is not the activity's drag helper.
        val swipeHelper = (0 until list.itemDecorationCount).map { list.getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>()
            .first { it !== activity.dragItemTouchHelper }
        // Swiping left on position 1 targets "Squat", the middle of the three rows.
        callback(swipeHelper).onSwiped(row(list, 1), ItemTouchHelper.LEFT)
        idle()

        assertEquals("1/3 activities done", label(activity))
        // Repository order follows the seeding order, so only Squat's flag should flip: false,
        // true, false.
        assertEquals(listOf(false, true, false), activities.findBetween(0, today, today.endOfDay()).map { it.isDone })
        // With 1 of 3 done, the finish button shows; the last test shows it GONE once all three
        // are done.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.finish_training_button).visibility)
    }

    @Test
    fun aSetEditedInTheEditorIsSavedAndShown() {
        day()
        val (activity, list) = start()
        (row(list, 0).itemView.findViewById<LinearLayout>(R.id.item_sets).getChildAt(0)).performClick()

        // Tapping a set starts the editor for a result; this call takes that pending start so its
        // request can be answered.
        val editorIntent = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ActivityEditorActivity::class.java.name, editorIntent.intent.component!!.className)
        val data = editorIntent.intent.getSerializableExtra("extra_editable_data") as ActivityEditableData
        // The seeded amount is 10; changing it to 15 shows whether the result was written back.
        data.sets[0].amount = 15
        // The result is matched to the editor request by its intent and carries the edited data
        // under the same key.
        shadowOf(activity).receiveResult(editorIntent.intent, Activity.RESULT_OK, Intent().putExtra("extra_editable_data", data))
        idle()
        // The list rebinds after the save, so it is laid out again before row 0 is read.
        layout(list)

        assertEquals(15, activities.findBetween(0, today, today.endOfDay()).first { it.title == "Bench press" }.sets[0].amount)
        assertTrue(((row(list, 0).itemView.findViewById<LinearLayout>(R.id.item_sets).getChildAt(0)) as TextView).text.startsWith("15 "))
    }

    @Test
    fun anActivityDeletedForThisDayOnlyStaysOnTheFutureDay() {
        day(planId = 5)
        // A second Bench press (definition 1) a week ahead in the same plan 5, which a "this day
        // only" delete must leave alone.
        activities.save(PlannedActivity("future", "session-2", 1, today.plusDays(7).millis, 0, 0, 0.0, emptyList(), title = names[0], planId = 5))
        // PLAN state with plan 5 is the mode where deleting offers the future-days question.
        val (activity, list) = start(DisplayState.PLAN, planId = 5)

        row(list, 0).itemView.performLongClick()
        idle()
        // Child 1 of the bottom menu's container is the entry that removes the row, as the
        // assertions below show.
        activity.findViewById<View>(R.id.bottom_menu).findViewById<LinearLayout>(R.id.menu_item_container)
            .getChildAt(1).findViewById<View>(R.id.item_clickable).performClick()
        idle()
        // "Also remove Bench press from future days?" - no
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_cancel).performClick()
        idle()
        layout(list)

        // Only today's Bench press is gone; the list still skips the trailing item.
        assertEquals(listOf("Squat", "Deadlift"), titles(list))
        // Of plan 5's definition-1 activities, only "future" remains, so "a0" was deleted and the
        // later one kept.
        assertEquals(listOf("future"), activities.findByPlan(5).filter { it.definitionId == 1L }.map { it.guid })
    }

    @Test
    fun aDraggedActivityKeepsItsNewPlaceWhenTheDayIsOpenedAgain() {
        day()
        val (activity, list) = start()
        // The callback is driven directly: onMove drops row 0 at position 2, and clearView ends
        // the drag as a finger lift would.
        val drag = callback(activity.dragItemTouchHelper)
        val first = row(list, 0)
        drag.onMove(list, first, row(list, 2))
        drag.clearView(list, first)
        idle()

        // A second activity built from the same database proves the new order was saved, not just
        // held by the first screen's adapter.
        val (_, reopened) = start()
        // Bench press and Deadlift have exchanged places, with Squat unchanged in the middle.
        assertEquals(listOf("Deadlift", "Squat", "Bench press"), titles(reopened))
    }

    @Test
    fun finishingWithEverythingDoneOpensTheTrainingSummaryWithTheCoverImage() {
        // All three rows done is the state in which the finish button hides and the summary button
        // is used.
        day(done = 3)
        val (activity, _) = start(cover = "cover-1")
        // the centre-cropped cover is requested (its placeholder shows while it loads)
        assertEquals(R.drawable.workout_fallback_image, shadowOf(activity.findViewById<ImageView>(R.id.cover_image).drawable).createdFromResId)
        assertEquals("All activities done", label(activity))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.finish_training_button).visibility)

        activity.findViewById<View>(R.id.training_summary_button).performClick()

        val summary = shadowOf(activity).nextStartedActivity
        assertEquals(TrainingSummaryActivity::class.java.name, summary.component!!.className)
        // The summary is keyed by the activities' session guid, "session-1" as seeded.
        assertEquals("session-1", summary.getStringExtra("extra_session_guid"))
        // The cover id passes from the screen's item through to the summary intent.
        assertEquals("cover-1", summary.getStringExtra("extra_image_id"))
        // Building the summary from the exact intent that was started checks that the extras are
        // enough for it to open and show its image placeholder.
        val shown = Robolectric.buildActivity(TrainingSummaryActivity::class.java, summary).setup().get()
        assertEquals(R.drawable.workout_fallback_image, shadowOf(shown.findViewById<ImageView>(R.id.image).drawable).createdFromResId)
    }
}
