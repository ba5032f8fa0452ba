package velrato.android.virtuagym.domain.model.schedule

/** Where a class stands for one user: what the user may do with it and what its label says. */
enum class ScheduleEventState {
    BOOKABLE,
    BOOKED,
    BOOKED_LIMITED_CANCEL_TIME,
    NOT_CANCELABLE,
    TOO_LATE_TO_CANCEL,
    FULL,
    ON_WAITING_LIST_FULL,
    ON_WAITING_LIST_BOOKABLE,
    ON_WAITING_LIST_NOT_ENOUGH_CREDITS,
    NOT_ENOUGH_CREDITS,
    TOO_EARLY_TO_BOOK,
    TOO_LATE_TO_BOOK,
    /**
     * These two depend only on the time, never on the user's booking.
     */
    IN_PROGRESS,
    COMPLETED
}
