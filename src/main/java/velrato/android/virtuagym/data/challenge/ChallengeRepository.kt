package velrato.android.virtuagym.data.challenge

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import velrato.android.common.domain.db.DatabaseHelper
import velrato.android.virtuagym.domain.model.challenge.Challenge
import javax.inject.Inject

object ChallengeTable {
    val CREATE = listOf(
        "CREATE TABLE challenge (id INTEGER PRIMARY KEY, title TEXT NOT NULL)",
        "CREATE TABLE challenge_participant (challenge_id INTEGER NOT NULL, user_id INTEGER NOT NULL, " +
                "PRIMARY KEY (challenge_id, user_id))"
    )
}

/** The challenges and who takes part in them, in the local database (the server's sync puts them here). */
class ChallengeRepository @Inject constructor(private val database: DatabaseHelper) {

    /**
     * Replaces any row with the same id, so saving again overwrites the title.
     */
    fun saveChallenge(id: Long, title: String) {
        database.writableDatabase.insertWithOnConflict("challenge", null, ContentValues().apply {
            put("id", id)
            put("title", title)
        }, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /** [userId] takes part in challenge [challengeId]. */
    fun saveParticipation(challengeId: Long, userId: Long) {
        // The composite primary key makes a second save of the same pair do nothing.
        database.writableDatabase.insertWithOnConflict("challenge_participant", null, ContentValues().apply {
            put("challenge_id", challengeId)
            put("user_id", userId)
        }, SQLiteDatabase.CONFLICT_IGNORE)
    }

    /**
     * The challenges whose title holds [query], seen by [userId], by title: only those joined or not
     * joined as [joined] says (null: both); [limit] rows (-1: all) from [offset].
     */
    fun find(userId: Long, query: String, joined: Boolean?, limit: Int = -1, offset: Int = 0): List<Challenge> =
        database.readableDatabase.rawQuery(
            "SELECT id, title, joined FROM (SELECT c.id, c.title, EXISTS (SELECT 1 FROM challenge_participant p " +
                    "WHERE p.challenge_id = c.id AND p.user_id = ?) AS joined FROM challenge c WHERE c.title LIKE ?) " +
                    "${joinedFilter(joined)} ORDER BY title, id LIMIT CAST(? AS INTEGER) OFFSET CAST(? AS INTEGER)",
            arrayOf(userId.toString(), "%$query%", limit.toString(), offset.toString())
        ).use { c -> generateSequence { if (c.moveToNext()) Challenge(c.getLong(0), c.getString(1), c.getInt(2) == 1) else null }.toList() }

    /**
     * This is the only SQL built in code, and it comes from three fixed strings. In find, query is
     * bound inside %…%, so a % or _ in it acts as a wildcard; SQLite's LIKE ignores ASCII case.
     * Limit and offset are bound as text, hence the CASTs. LIMIT -1 means no limit in SQLite.
     */
    private fun joinedFilter(joined: Boolean?) = when (joined) {
        null -> ""
        true -> "WHERE joined = 1"
        false -> "WHERE joined = 0"
    }
}
