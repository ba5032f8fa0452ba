/*
 * Tests ScheduleEventDetailActivity when it is opened by event id, so the screen loads the class
 * from ScheduleRepository itself. Each test signs a member in, saves a class with scheduleClass
 * and opens the screen, waiting until the details are shown or the screen closes. Button clicks
 * then book, join the waiting list or cancel. The tests check the repository, the labels, the
 * activity result in extra_flow_data and the alarms set in AlarmManager. Loading and saving run on
 * a background thread, so every check of their effects waits through idleUntil.
 */
package velrato.android.virtuagym.presentation.screen.schedule

import android.app.Activity
import android.app.AlarmManager
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.domain.UserDetails
import velrato.android.common.domain.db.DatabaseHelper
import velrato.android.virtuagym.data.schedule.ScheduleRepository
import velrato.android.virtuagym.presentation.screen.diary.overview.model.DiaryModifiedActivitiesData
import velrato.android.virtuagym.presentation.screen.home.overview.view.HomeActivity
import velrato.android.virtuagym.presentation.screen.schedule.detail.view.ScheduleEventDetailActivity
import velrato.android.virtuagym.pro.base54.R

@RunWith(RobolectricTestRunner::class)
class ScheduleEventDetailActivityTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val repository = ScheduleRepository(DatabaseHelper(context))
    /**
     * One day from now, so these classes have not started and a reminder an hour before them is
     * still in the future.
     */
    private val tomorrow = Timestamp.now().plusDays(1)

    @Before
    fun signIn() {
        // Participant lists hold member ids, so booking as member 1 appends 1L, and member 2 later
        // ends up on the waiting list.
        UserDetails(context).signIn(1, "member@example.com")
    }

    // As the class reminder opens it: by id, so the screen loads the class itself.
    private fun open(eventId: String): ScheduleEventDetailActivity {
        val activity = Robolectric.buildActivity(ScheduleEventDetailActivity::class.java,
            ScheduleEventDetailActivity.newIntent(context, eventId, CLUB_ID)).setup().get()
        // Returns once the details holder is visible or once the screen has closed itself after a
        // failed load, so it serves both the success and the error tests.
        idleUntil { activity.findViewById<View>(R.id.event_details_holder)?.visibility == View.VISIBLE || activity.isFinishing }
        return activity
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun bookingTheLastFreePlaceMakesTheClassFullAndAFullClassOffersTheWaitingList() {
        // A maximum of two with member 42 already booked leaves one free place, shown as 1/2.
        repository.save(scheduleClass("yoga", tomorrow, max = 2, participants = listOf(42)))
        val first = open("yoga")
        assertEquals("Yoga class", text(first, R.id.header_title))
        assertEquals("1/2 participants", text(first, R.id.event_participants))
        assertEquals("Join class", text(first, R.id.action_button))

        first.findViewById<Button>(R.id.action_button).performClick()
        // A successful booking closes the screen with RESULT_OK and a diary-change record carrying
        // the class's id and day.
        idleUntil { first.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(first).resultCode)
        val diary = shadowOf(first).resultIntent.getBundleExtra("extra_flow_data")!!
            .getSerializable("extra_diary_modified_data") as DiaryModifiedActivitiesData
        assertEquals("yoga", diary.activityId)
        assertTrue(diary.timestamp.isSameDay(tomorrow))
        assertEquals(listOf(42L, 1L), repository.getEvent("yoga")!!.participants)
        // the booked class gets its reminder, an hour before it starts
        assertEquals(tomorrow.millis - 3_600_000L, classAlarm()!!.triggerAtTime)

        // Signed in as member 2, the same class is now 2/2 and so full for the new viewer.
        UserDetails(context).signIn(2, "other@example.com")
        val second = open("yoga")
        assertEquals("Full", text(second, R.id.event_participants))
        assertEquals("Fully booked", text(second, R.id.status_label))
        assertEquals("Join waiting list", text(second, R.id.action_button))

        second.findViewById<Button>(R.id.action_button).performClick()
        // The leave button turning visible marks that the join request has finished.
        idleUntil { second.findViewById<View>(R.id.leave_waiting_list_button).visibility == View.VISIBLE }
        assertEquals("You are on the waiting list", text(second, R.id.status_label))
        assertEquals(listOf(2L), repository.getEvent("yoga")!!.waitingList)
    }

    /**
     * Finds the scheduled alarm whose PendingIntent carries the alarm_type 192673 this test looks
     * for, or null while none is set.
     */
    private fun classAlarm() = shadowOf(context.getSystemService(AlarmManager::class.java)).scheduledAlarms
        .firstOrNull { shadowOf(it.operation).savedIntent.getIntExtra("alarm_type", 0) == 192673 }

    @Test
    fun startingTheAppSetsTheWorkoutReminderAndTheNextBookedClassReminder() {
        repository.save(scheduleClass("pilates", tomorrow, participants = listOf(1)))
        // Launching HomeActivity alone must schedule alarms of exactly the two types asserted
        // below. The class alarm points, by its event_guid, to the member's only booked class.
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        idleUntil { classAlarm() != null }
        val alarms = shadowOf(context.getSystemService(AlarmManager::class.java)).scheduledAlarms
        assertEquals(setOf(192671, 192673), alarms.map { shadowOf(it.operation).savedIntent.getIntExtra("alarm_type", 0) }.toSet())
        assertEquals("pilates", shadowOf(classAlarm()!!.operation).savedIntent.getStringExtra("event_guid"))
    }

    @Test
    fun cancellingLateAsksForAReasonAndFreesThePlace() {
        // The class starts in an hour and can be cancelled free until 120 minutes before, so the
        // free window has already closed.
        val inAnHour = Timestamp(System.currentTimeMillis() + 3_600_000L)
        repository.save(scheduleClass("spin", inAnHour, participants = listOf(1), freeCancelMinutes = 120))
        val activity = open("spin")
        assertEquals("Too late to cancel for free", text(activity, R.id.status_label))
        assertEquals("Cancel booking", text(activity, R.id.action_button))

        activity.findViewById<Button>(R.id.action_button).performClick()
        // Cancelling goes through two dialogs: a confirm dialog whose dialog_ok button is clicked,
        // then an alert list of reasons where the first is picked.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.dialog_ok).performClick()
        val reasons = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Why do you cancel?", shadowOf(reasons).title.toString())
        shadowOf(reasons).clickOnItem(0)
        // The wait covers both the stored participants and the refreshed button, because each is
        // checked on its own.
        idleUntil { repository.getEvent("spin")!!.participants.isEmpty() && text(activity, R.id.action_button) == "Join class" }

        // 0/10, since scheduleClass sets a maximum of ten by default.
        assertEquals("0/10 participants", text(activity, R.id.event_participants))
        assertTrue(repository.getEvent("spin")!!.participants.isEmpty())
        // leaving hands the changed class back to the schedule
        activity.finish()
        // Closing without a booking gives RESULT_CANCELED, yet the bundle still holds the updated
        // event for the schedule screen to show.
        val event = shadowOf(activity).resultIntent.getBundleExtra("extra_flow_data")!!.getSerializable("extra_event")
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        assertTrue((event as velrato.android.virtuagym.domain.model.schedule.ScheduleEvent).participants.isEmpty())
    }

    @Test
    fun aClassThatCannotBeLoadedSaysSoAndCloses() {
        // No class with this id is saved, so the load fails. The screen shows an alert and
        // finishes only after its positive button is pressed.
        val activity = open("gone")
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("The class details could not be loaded", shadowOf(dialog).message.toString())
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { activity.isFinishing }
        assertTrue(activity.isFinishing)
    }
}
