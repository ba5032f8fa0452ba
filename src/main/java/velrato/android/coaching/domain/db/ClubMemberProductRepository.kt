package velrato.android.coaching.domain.db

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import velrato.android.coaching.domain.model.clubmember.ClubMember
import velrato.android.coaching.domain.model.credit.ClubMemberCredit
import velrato.android.coaching.domain.model.credit.ClubMemberCreditHistoryItem
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.domain.db.DatabaseHelper
import javax.inject.Inject

/**
 * Timestamps go in as their millis and booleans as 1 or 0. History rows have no key, so identical
 * items can be stored twice.
 */
object ClubMemberProductTable {
    val CREATE = listOf(
        "CREATE TABLE club_member (id INTEGER PRIMARY KEY, picture_id TEXT, pro INTEGER NOT NULL DEFAULT 0, " +
                "pro_start INTEGER, pro_end INTEGER)",
        "CREATE TABLE club_member_credit (id INTEGER PRIMARY KEY, member_id INTEGER, name TEXT, amount INTEGER, " +
                "unlimited INTEGER, valid_until INTEGER)",
        "CREATE TABLE club_member_credit_history (credit_id INTEGER, time INTEGER, amount_change INTEGER, notes TEXT)"
    )
}

/** Club members' PRO accounts, credits and credit history, in the local database. */
class ClubMemberProductRepository @Inject constructor(private val database: DatabaseHelper) {

    fun saveMember(member: ClubMember) {
        // CONFLICT_REPLACE swaps the whole row with the same id, so a null date here clears the
        // stored one.
        database.writableDatabase.insertWithOnConflict("club_member", null, ContentValues().apply {
            put("id", member.id)
            put("picture_id", member.pictureId)
            put("pro", if (member.isPro) 1 else 0)
            put("pro_start", member.proStartDate?.millis)
            put("pro_end", member.proEndDate?.millis)
        }, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /**
     * Null when no row has the id; pro is true only for a stored 1.
     */
    fun getMember(id: Long): ClubMember? =
        database.readableDatabase.rawQuery(
            "SELECT id, picture_id, pro, pro_start, pro_end FROM club_member WHERE id = ?", arrayOf(id.toString())
        ).use { c ->
            if (!c.moveToFirst()) null
            else ClubMember(c.getLong(0), c.getStringOrNull(1), c.getInt(2) == 1, c.getTimestampOrNull(3), c.getTimestampOrNull(4))
        }

    fun saveCredit(credit: ClubMemberCredit) {
        database.writableDatabase.insertWithOnConflict("club_member_credit", null, ContentValues().apply {
            put("id", credit.id)
            put("member_id", credit.clubMemberId)
            put("name", credit.name)
            put("amount", credit.amount)
            put("unlimited", if (credit.isUnlimited) 1 else 0)
            put("valid_until", credit.validUntil?.millis)
        }, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /**
     * toList runs inside use, so the lazy sequence is read in full before the cursor closes;
     * reading it after use would hit a closed cursor.
     */
    fun getCredits(memberId: Long): List<ClubMemberCredit> =
        database.readableDatabase.rawQuery(
            "SELECT id, member_id, name, amount, unlimited, valid_until FROM club_member_credit WHERE member_id = ? ORDER BY id",
            arrayOf(memberId.toString())
        ).use { c ->
            generateSequence {
                if (c.moveToNext()) ClubMemberCredit(c.getLong(0), c.getLong(1), c.getString(2), c.getInt(3), c.getInt(4) == 1, c.getTimestampOrNull(5))
                else null
            }.toList()
        }

    /**
     * Two queries: the credit's member first, then that member's credits filtered by id. Null when
     * the id is unknown.
     */
    fun getCredit(id: Long): ClubMemberCredit? =
        database.readableDatabase.rawQuery("SELECT member_id FROM club_member_credit WHERE id = ?", arrayOf(id.toString()))
            .use { c -> if (c.moveToFirst()) c.getLong(0) else null }
            ?.let { memberId -> getCredits(memberId).firstOrNull { it.id == id } }

    fun saveHistoryItem(item: ClubMemberCreditHistoryItem) {
        // A plain insert with no conflict rule: every call adds a row, even for an item saved
        // before.
        database.writableDatabase.insert("club_member_credit_history", null, ContentValues().apply {
            put("credit_id", item.creditId)
            put("time", item.timestamp.millis)
            put("amount_change", item.amountChange)
            put("notes", item.notes)
        })
    }

    /** The credit's changes, newest first. */
    fun getHistory(creditId: Long): List<ClubMemberCreditHistoryItem> =
        database.readableDatabase.rawQuery(
            "SELECT credit_id, time, amount_change, notes FROM club_member_credit_history WHERE credit_id = ? ORDER BY time DESC",
            arrayOf(creditId.toString())
        ).use { c ->
            generateSequence {
                if (c.moveToNext()) ClubMemberCreditHistoryItem(c.getLong(0), Timestamp(c.getLong(1)), c.getInt(2), c.getStringOrNull(3))
                else null
            }.toList()
        }

    private fun Cursor.getStringOrNull(index: Int): String? = if (isNull(index)) null else getString(index)

    /**
     * A NULL column gives null rather than the Timestamp of 0 that getLong would give.
     */
    private fun Cursor.getTimestampOrNull(index: Int): Timestamp? = if (isNull(index)) null else Timestamp(getLong(index))
}
