/*
 * Stores habits and their per-day records in two SQLite tables and reads them back as model
 * objects. A habit row holds its planned days as comma-separated day indices and its active period
 * as millisecond timestamps. Day rows are keyed by habit id and start of day. Both saves replace
 * any row with the same key, so saving twice updates the row rather than adding a second one.
 */
package velrato.android.features.habits.domain.db

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.domain.db.DatabaseHelper
import velrato.android.features.habits.domain.model.habit.Habit
import velrato.android.features.habits.domain.model.habit.HabitDay
import velrato.android.features.habits.domain.model.habit.HabitType
import javax.inject.Inject

/**
 * These column names must match the ones HabitRepository writes and reads.
 */
object HabitTable {
    val CREATE = listOf(
        // planned_days: the days' indices, comma-separated; active_until null: open-ended
        "CREATE TABLE habit (id INTEGER PRIMARY KEY, type TEXT NOT NULL, target REAL NOT NULL, planned_days TEXT NOT NULL, " +
                "active_from INTEGER NOT NULL, active_until INTEGER)",
        // date: the start of the day
        "CREATE TABLE habit_day (habit_id INTEGER NOT NULL, date INTEGER NOT NULL, amount_done INTEGER NOT NULL, " +
                "amount_planned INTEGER NOT NULL, excluded INTEGER NOT NULL DEFAULT 0, PRIMARY KEY (habit_id, date))"
    )
}

/** The user's habits and what was planned and done on their days, in the local database. */
class HabitRepository @Inject constructor(private val database: DatabaseHelper) {

    /** Saves the habit, replacing the one with its id. */
    fun save(habit: Habit) {
        database.writableDatabase.insertWithOnConflict("habit", null, ContentValues().apply {
            put("id", habit.id)
            put("type", habit.getType().name)
            put("target", habit.target)
            put("planned_days", habit.plannedDays.joinToString(",") { it.dayIndex.toString() })
            put("active_from", habit.activePeriod.start.millis)
            put("active_until", habit.activePeriod.end?.millis)
        }, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /**
     * Storing the start of the day means a second save on the same day, at any time of day, hits
     * the (habit_id, date) key and replaces the first row.
     */
    fun saveDay(habitId: Long, day: HabitDay) {
        database.writableDatabase.insertWithOnConflict("habit_day", null, ContentValues().apply {
            put("habit_id", habitId)
            put("date", day.date.startOfDay().millis)
            put("amount_done", day.amountDone)
            put("amount_planned", day.amountPlanned)
            // The Boolean is stored as 1 or 0, which getDays turns back into a Boolean by
            // comparing with 1.
            put("excluded", day.isExcluded())
        }, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /**
     * generateSequence stops at the first null, which comes once the cursor runs out. use closes
     * the cursor even if reading a row throws.
     */
    fun getHabits(): List<Habit> =
        database.readableDatabase.rawQuery("SELECT * FROM habit ORDER BY id", null).use { c ->
            generateSequence { if (c.moveToNext()) readHabit(c) else null }.toList()
        }

    /** The habit's days from [from] to [to], by date. */
    fun getDays(habitId: Long, from: Timestamp, to: Timestamp): List<HabitDay> =
        database.readableDatabase.rawQuery("SELECT date, amount_done, amount_planned, excluded FROM habit_day " +
                "WHERE habit_id = ? AND date BETWEEN ? AND ? ORDER BY date",
            arrayOf(habitId.toString(), from.millis.toString(), to.millis.toString())).use { c ->
            generateSequence {
                // Columns are read by position, in SELECT order. BETWEEN includes both bounds, so
                // a day stored exactly at to is returned.
                if (c.moveToNext()) HabitDay(Timestamp(c.getLong(0)), c.getInt(1), c.getInt(2), c.getInt(3) == 1) else null
            }.toList()
        }

    /**
     * Reads columns by name, since SELECT * fixes no order. An empty planned_days splits to one
     * empty string, which the filter drops, giving no planned days; "1,3" gives the days for
     * indices 1 and 3. A null active_until gives an open-ended period.
     */
    private fun readHabit(c: Cursor): Habit {
        val until = c.getColumnIndexOrThrow("active_until")
        return Habit(
            c.getLong(c.getColumnIndexOrThrow("id")),
            HabitType.valueOf(c.getString(c.getColumnIndexOrThrow("type"))),
            c.getFloat(c.getColumnIndexOrThrow("target")),
            c.getString(c.getColumnIndexOrThrow("planned_days")).split(",").filter { it.isNotEmpty() }
                .map { Habit.Day.fromDayIndex(it.toInt()) }.toSet(),
            Habit.Period(Timestamp(c.getLong(c.getColumnIndexOrThrow("active_from"))),
                if (c.isNull(until)) null else Timestamp(c.getLong(until)))
        )
    }
}
