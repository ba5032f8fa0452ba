/*
 * Shared fixtures for the schedule and search tests: a factory for one-hour classes of a single
 * club, and a loop that advances Robolectric's main looper until a condition holds.
 */
package velrato.android.virtuagym.presentation.screen.schedule

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.domain.conversion.Duration
import velrato.android.virtuagym.domain.model.schedule.ScheduleEvent
import java.time.Duration as JavaDuration

/**
 * The club every fixture class belongs to; ScheduleActivityTest also stores it as the member's
 * club.
 */
const val CLUB_ID = 7L

/** A one-hour class of the club. */
fun scheduleClass(id: String, start: Timestamp, type: String = "Yoga", max: Int = 10, participants: List<Long> = emptyList(),
                  freeCancelMinutes: Int = 0) =
    ScheduleEvent(id, CLUB_ID, "$type class", type, start, Duration(3600), location = "Studio 1",
        maxParticipants = max, participants = participants, freeCancelMinutes = freeCancelMinutes)

/** Runs the main looper until [done] (requests run on a background thread). */
fun idleUntil(done: () -> Boolean) {
    // Runs at most 200 rounds of a real 5 ms sleep, which lets background threads progress, plus
    // 50 ms of looper time. After that it returns without failing, so the next assertion reports
    // the problem.
    repeat(200) {
        if (done()) return
        Thread.sleep(5)
        shadowOf(Looper.getMainLooper()).idleFor(JavaDuration.ofMillis(50))
    }
}
