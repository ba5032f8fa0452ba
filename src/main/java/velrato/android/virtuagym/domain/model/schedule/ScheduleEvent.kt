/*
 * Describes one class of a club's schedule and works out, for one user at one moment, which
 * ScheduleEventState that class is in. The derived times endTimestamp and freeCancelUntil shift
 * the start by the duration or by the free-cancel window. getState checks its cases in a fixed
 * order: time first, then the user's booking, then the waiting list, the booking window, capacity
 * and credits.
 */
package velrato.android.virtuagym.domain.model.schedule

import velrato.android.common.data.unit.Timestamp
import velrato.android.common.domain.conversion.Duration
import velrato.android.common.domain.model.difficulty.Difficulty
import java.io.Serializable
import java.text.DateFormat
import java.util.Date

/**
 * A class of the club's schedule. [participants] and [waitingList] hold the user ids booked and
 * waiting; cancelling is free until [freeCancelMinutes] before the start (0: until the start), booking
 * opens [bookableDaysAhead] days before it (0: any time). [creditsLeft] is the user's balance of
 * [serviceName] credits, null where the class takes none.
 */
data class ScheduleEvent(
    val eventId: String,
    val clubId: Long,
    val name: String?,
    val classType: String,
    val startTimestamp: Timestamp,
    val duration: Duration,
    val location: String = "",
    val description: String = "",
    val imageId: String? = null,
    val instructors: List<Instructor> = emptyList(),
    val scheduleName: String? = null,
    val maxParticipants: Int = 0,
    val participants: List<Long> = emptyList(),
    val waitingList: List<Long> = emptyList(),
    val calories: Int = 0,
    val difficulty: Difficulty? = null,
    val credits: Int = 0,
    val serviceName: String? = null,
    val creditsLeft: Int? = null,
    val link: String? = null,
    val linkTitle: String = "",
    val linkLocked: Boolean = false,
    val cancelable: Boolean = true,
    val freeCancelMinutes: Int = 0,
    val bookableDaysAhead: Int = 0,
    val virtual: Boolean = false
) : Serializable {

    data class Instructor(val name: String, val avatar: String) : Serializable

    /**
     * The end is the start plus the duration in seconds times 1000; a 45-minute class starting at
     * 10:00 ends at 10:45.
     */
    val endTimestamp: Timestamp
        get() = Timestamp(startTimestamp.millis + duration.toSeconds() * 1000L)

    /**
     * With freeCancelMinutes 120 and an 18:00 start, free cancellation ends at 16:00; with 0 it
     * equals the start.
     */
    val freeCancelUntil: Timestamp
        get() = Timestamp(startTimestamp.millis - freeCancelMinutes * 60_000L)

    /**
     * A maxParticipants of 0 means no limit, so such a class never counts as full.
     */
    val isFull: Boolean
        get() = maxParticipants > 0 && participants.size >= maxParticipants

    /** When cancelling stops being free, told after "You joined this class". */
    val cancelInfo: String
        get() = "(free cancellation until ${DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(Date(freeCancelUntil.millis))})"

    /**
     * The first matching branch wins, so a finished class reads COMPLETED even for a booked user;
     * when now equals the start, the class is already IN_PROGRESS.
     */
    fun getState(userId: Long, now: Timestamp = Timestamp.now()): ScheduleEventState {
        // A null creditsLeft means the class takes no credits, so the balance is always enough.
        val enoughCredits = creditsLeft == null || creditsLeft >= credits
        return when {
            !now.isBefore(endTimestamp) -> ScheduleEventState.COMPLETED
            !now.isBefore(startTimestamp) -> ScheduleEventState.IN_PROGRESS
            userId in participants -> when {
                !cancelable -> ScheduleEventState.NOT_CANCELABLE
                // A freeCancelMinutes of 0 skips the deadline check.
                freeCancelMinutes == 0 -> ScheduleEventState.BOOKED
                now.isBefore(freeCancelUntil) -> ScheduleEventState.BOOKED_LIMITED_CANCEL_TIME
                else -> ScheduleEventState.TOO_LATE_TO_CANCEL
            }
            userId in waitingList -> when {
                !enoughCredits -> ScheduleEventState.ON_WAITING_LIST_NOT_ENOUGH_CREDITS
                isFull -> ScheduleEventState.ON_WAITING_LIST_FULL
                else -> ScheduleEventState.ON_WAITING_LIST_BOOKABLE
            }
            // With bookableDaysAhead 7, a class on the 20th reads TOO_EARLY_TO_BOOK until the same
            // time of day on the 13th.
            bookableDaysAhead > 0 && now.isBefore(startTimestamp.plusDays(-bookableDaysAhead)) -> ScheduleEventState.TOO_EARLY_TO_BOOK
            // Capacity is checked before credits, so a full class reads FULL even when the user
            // lacks credits.
            isFull -> ScheduleEventState.FULL
            !enoughCredits -> ScheduleEventState.NOT_ENOUGH_CREDITS
            else -> ScheduleEventState.BOOKABLE
        }
    }
}
