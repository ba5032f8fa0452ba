/*
 * Keeps the club's classes in three SQLite tables: the event row, its instructors in order, and
 * one booking row per user and class, flagged as booked or waiting. save rewrites all three for
 * one event inside a transaction, while setBooking and removeBooking change a single booking row
 * on their own. Every event read goes through query, which orders rows by start and turns each
 * into a ScheduleEvent with read, which in turn runs separate queries for the instructors and both
 * booking lists. Times are stored in epoch milliseconds, so filters on start compare milliseconds.
 */
package velrato.android.virtuagym.data.schedule

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.domain.conversion.Duration
import velrato.android.common.domain.db.DatabaseHelper
import velrato.android.common.domain.model.difficulty.Difficulty
import velrato.android.virtuagym.domain.model.schedule.ScheduleEvent
import javax.inject.Inject

/**
 * The booking key (event_id, user_id) allows one row per user and class, so a user is either
 * booked or waiting, never both. Instructor rows have no key; position keeps their order.
 */
object ScheduleTable {
    val CREATE = listOf(
        "CREATE TABLE schedule_event (event_id TEXT PRIMARY KEY, club_id INTEGER, name TEXT, class_type TEXT, " +
                "start INTEGER, duration INTEGER, location TEXT, description TEXT, image_id TEXT, schedule_name TEXT, " +
                "max_participants INTEGER, calories INTEGER, difficulty TEXT, credits INTEGER, service_name TEXT, " +
                "credits_left INTEGER, link TEXT, link_title TEXT, link_locked INTEGER, cancelable INTEGER, " +
                "free_cancel_minutes INTEGER, bookable_days_ahead INTEGER, virtual INTEGER)",
        "CREATE TABLE schedule_instructor (event_id TEXT, position INTEGER, name TEXT, avatar TEXT)",
        // waiting = 0: booked, 1: on the waiting list
        "CREATE TABLE schedule_booking (event_id TEXT, user_id INTEGER, waiting INTEGER, created INTEGER, " +
                "PRIMARY KEY (event_id, user_id))"
    )
}

/** The club's classes, their instructors, bookings and waiting lists in the local database. */
class ScheduleRepository @Inject constructor(private val database: DatabaseHelper) {

    /** Saves [event] with its instructors, bookings and waiting list, as a schedule sync would. */
    fun save(event: ScheduleEvent) {
        val db = database.writableDatabase
        // Without setTransactionSuccessful, endTransaction rolls back, so an exception leaves the
        // event, its instructors and its bookings as they were.
        db.beginTransaction()
        try {
            // CONFLICT_REPLACE deletes any row with the same event_id before inserting, so a
            // re-sync overwrites every column, not just the changed ones.
            db.insertWithOnConflict("schedule_event", null, ContentValues().apply {
                put("event_id", event.eventId)
                put("club_id", event.clubId)
                put("name", event.name)
                put("class_type", event.classType)
                put("start", event.startTimestamp.millis)
                // Stored as the integer that toSeconds returns; read rebuilds the Duration from
                // that same integer.
                put("duration", event.duration.toSeconds())
                put("location", event.location)
                put("description", event.description)
                put("image_id", event.imageId)
                put("schedule_name", event.scheduleName)
                put("max_participants", event.maxParticipants)
                put("calories", event.calories)
                // Stored by enum name and read back with valueOf, so renaming a Difficulty
                // constant makes read throw on rows already saved.
                put("difficulty", event.difficulty?.name)
                put("credits", event.credits)
                put("service_name", event.serviceName)
                put("credits_left", event.creditsLeft)
                put("link", event.link)
                put("link_title", event.linkTitle)
                // These flags are stored as integers, and read treats only 1 as true.
                put("link_locked", event.linkLocked)
                put("cancelable", event.cancelable)
                put("free_cancel_minutes", event.freeCancelMinutes)
                put("bookable_days_ahead", event.bookableDaysAhead)
                put("virtual", event.virtual)
            }, SQLiteDatabase.CONFLICT_REPLACE)
            // Old instructor rows are removed first so a re-save cannot duplicate them; position
            // is the list index, which getInstructors sorts by.
            db.delete("schedule_instructor", "event_id = ?", arrayOf(event.eventId))
            event.instructors.forEachIndexed { position, instructor ->
                db.insert("schedule_instructor", null, ContentValues().apply {
                    put("event_id", event.eventId); put("position", position)
                    put("name", instructor.name); put("avatar", instructor.avatar)
                })
            }
            // Clearing the bookings drops users who are no longer in either list. The rows written
            // next get a fresh created time, which is the order getBookings returns.
            db.delete("schedule_booking", "event_id = ?", arrayOf(event.eventId))
            event.participants.forEach { setBooking(event.eventId, it, false) }
            // Waiting-list rows go in last, so a user found in both lists ends up waiting:
            // setBooking updates the row written for participants.
            event.waitingList.forEach { setBooking(event.eventId, it, true) }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * event_id is the primary key, so there is at most one row.
     */
    fun getEvent(eventId: String): ScheduleEvent? =
        query("event_id = ?", arrayOf(eventId)).firstOrNull()

    /** The club's classes starting between [from] and [to], by start. */
    fun getEvents(clubId: Long, from: Timestamp, to: Timestamp): List<ScheduleEvent> =
        query("club_id = ? AND start BETWEEN ? AND ?", arrayOf(clubId.toString(), from.millis.toString(), to.millis.toString()))

    /** The first class after [after] that [userId] is booked on (not waiting for). */
    fun getNextBookedEvent(userId: Long, after: Timestamp): ScheduleEvent? =
        query("start > ? AND event_id IN (SELECT event_id FROM schedule_booking WHERE user_id = ? AND waiting = 0)",
            arrayOf(after.millis.toString(), userId.toString())).firstOrNull()

    /** Books [userId] on the class, or puts them on its waiting list; the first booking keeps its time. */
    fun setBooking(eventId: String, userId: Long, waiting: Boolean) {
        val db = database.writableDatabase
        val values = ContentValues().apply { put("waiting", waiting) }
        // The update is tried first, and an insert happens only when no row changed. This is how a
        // user moved from booked to waiting keeps the original created time and therefore their
        // place in getBookings' order.
        if (db.update("schedule_booking", values, "event_id = ? AND user_id = ?", arrayOf(eventId, userId.toString())) == 0) {
            db.insert("schedule_booking", null, values.apply {
                put("event_id", eventId); put("user_id", userId); put("created", System.currentTimeMillis())
            })
        }
    }

    /**
     * Deleting a booking that does not exist changes nothing.
     */
    fun removeBooking(eventId: String, userId: Long) {
        database.writableDatabase.delete("schedule_booking", "event_id = ? AND user_id = ?", arrayOf(eventId, userId.toString()))
    }

    /**
     * where is pasted into the SQL and args are bound to its placeholders in order. ORDER BY start
     * is what lets getEvent and getNextBookedEvent take the earliest match with firstOrNull. The
     * sequence ends when moveToNext fails, and use closes the cursor.
     */
    private fun query(where: String, args: Array<String>): List<ScheduleEvent> =
        database.readableDatabase.rawQuery("SELECT * FROM schedule_event WHERE $where ORDER BY start", args).use { c ->
            generateSequence { if (c.moveToNext()) read(c) else null }.toList()
        }

    /**
     * Each row runs three more queries (instructors, booked, waiting), so a list of N events costs
     * 1 + 3N queries.
     */
    private fun read(c: Cursor): ScheduleEvent {
        fun s(name: String): String? = c.getString(c.getColumnIndexOrThrow(name))
        fun i(name: String): Int = c.getInt(c.getColumnIndexOrThrow(name))
        // The !! throws on a row whose event_id is null.
        val eventId = s("event_id")!!
        // credits_left is checked for NULL so that a missing value stays null. The other integer
        // columns go through getInt without that check.
        val creditsLeftIndex = c.getColumnIndexOrThrow("credits_left")
        return ScheduleEvent(
            eventId = eventId,
            clubId = c.getLong(c.getColumnIndexOrThrow("club_id")),
            name = s("name"),
            classType = s("class_type") ?: "",
            startTimestamp = Timestamp(c.getLong(c.getColumnIndexOrThrow("start"))),
            duration = Duration(i("duration")),
            location = s("location") ?: "",
            description = s("description") ?: "",
            imageId = s("image_id"),
            instructors = getInstructors(eventId),
            scheduleName = s("schedule_name"),
            maxParticipants = i("max_participants"),
            participants = getBookings(eventId, false),
            waitingList = getBookings(eventId, true),
            calories = i("calories"),
            difficulty = s("difficulty")?.let { Difficulty.valueOf(it) },
            credits = i("credits"),
            serviceName = s("service_name"),
            creditsLeft = if (c.isNull(creditsLeftIndex)) null else c.getInt(creditsLeftIndex),
            link = s("link"),
            linkTitle = s("link_title") ?: "",
            linkLocked = i("link_locked") == 1,
            cancelable = i("cancelable") == 1,
            freeCancelMinutes = i("free_cancel_minutes"),
            bookableDaysAhead = i("bookable_days_ahead"),
            virtual = i("virtual") == 1
        )
    }

    /**
     * Instructors are returned in saved list order, by position.
     */
    private fun getInstructors(eventId: String): List<ScheduleEvent.Instructor> =
        database.readableDatabase.rawQuery("SELECT name, avatar FROM schedule_instructor WHERE event_id = ? ORDER BY position", arrayOf(eventId))
            .use { c -> generateSequence { if (c.moveToNext()) ScheduleEvent.Instructor(c.getString(0), c.getString(1)) else null }.toList() }

    /**
     * The flag is bound as "1" or "0" to match the stored integer. Ordering by created lists users
     * in the order they were booked.
     */
    private fun getBookings(eventId: String, waiting: Boolean): List<Long> =
        database.readableDatabase.rawQuery("SELECT user_id FROM schedule_booking WHERE event_id = ? AND waiting = ? ORDER BY created",
            arrayOf(eventId, if (waiting) "1" else "0"))
            .use { c -> generateSequence { if (c.moveToNext()) c.getLong(0) else null }.toList() }
}
