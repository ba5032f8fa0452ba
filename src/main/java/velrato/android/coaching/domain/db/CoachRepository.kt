package velrato.android.coaching.domain.db

import android.content.ContentValues
import android.database.Cursor
import velrato.android.coaching.domain.model.coachprofile.CoachClient
import velrato.android.coaching.domain.model.coachprofile.CoachProfile
import velrato.android.coaching.domain.model.coachprofile.CoachProfileProduct
import velrato.android.coaching.domain.model.coachprofile.CoachSkill
import velrato.android.common.data.Gender
import velrato.android.common.domain.db.DatabaseHelper
import javax.inject.Inject

/**
 * Gender and skills are stored by enum name and read back with valueOf, so renaming a constant
 * makes old rows throw on load.
 */
object CoachTable {
    val CREATE = listOf(
        "CREATE TABLE coach (id INTEGER PRIMARY KEY, name TEXT, profession TEXT, bio TEXT, picture_id TEXT, " +
                "gender TEXT, connected INTEGER NOT NULL DEFAULT 0)",
        "CREATE TABLE coach_skill (coach_id INTEGER, skill TEXT)",
        "CREATE TABLE coach_product (id INTEGER PRIMARY KEY, coach_id INTEGER, name TEXT, price REAL, currency TEXT)",
        "CREATE TABLE coach_client (id INTEGER PRIMARY KEY, name TEXT, gender TEXT, activated INTEGER, invited INTEGER)"
    )
}

/** Coaches, their skills and the user's connection to one of them, and a coach's clients, in the local database. */
class CoachRepository @Inject constructor(private val database: DatabaseHelper) {

    fun save(coach: CoachProfile) {
        val db = database.writableDatabase
        // REPLACE deletes and reinserts the row, so connected falls back to its default 0 on every
        // save; setConnectedCoach sets it again.
        db.insertWithOnConflict("coach", null, ContentValues().apply {
            put("id", coach.id)
            put("name", coach.name)
            put("profession", coach.profession)
            put("bio", coach.bio)
            put("picture_id", coach.pictureId)
            put("gender", coach.gender?.name)
        }, android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE)
        // Skills and products are replaced as a whole: the old rows go first, so an empty list
        // leaves none stored.
        db.delete("coach_skill", "coach_id = ?", arrayOf(coach.id.toString()))
        coach.skills.forEach { skill ->
            db.insert("coach_skill", null, ContentValues().apply { put("coach_id", coach.id); put("skill", skill.name) })
        }
        db.delete("coach_product", "coach_id = ?", arrayOf(coach.id.toString()))
        coach.products.forEach { product ->
            db.insert("coach_product", null, ContentValues().apply {
                put("id", product.id)
                put("coach_id", coach.id)
                put("name", product.name)
                put("price", product.price)
                put("currency", product.currency)
            })
        }
    }

    /**
     * Null for an unknown id; skills and products come from their own queries.
     */
    fun getCoach(id: Long): CoachProfile? =
        database.readableDatabase.rawQuery(
            "SELECT id, name, profession, bio, picture_id, gender FROM coach WHERE id = ?", arrayOf(id.toString())
        ).use { c ->
            if (!c.moveToFirst()) null
            else CoachProfile(c.getLong(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
                c.getStringOrNull(5)?.let { Gender.valueOf(it) }, getSkills(id), getProducts(id))
        }

    /**
     * There is no ORDER BY, so the skills come in whatever order the table gives.
     */
    private fun getSkills(coachId: Long): List<CoachSkill> =
        database.readableDatabase.rawQuery("SELECT skill FROM coach_skill WHERE coach_id = ?", arrayOf(coachId.toString()))
            .use { c -> generateSequence { if (c.moveToNext()) CoachSkill.valueOf(c.getString(0)) else null }.toList() }

    private fun getProducts(coachId: Long): List<CoachProfileProduct> =
        database.readableDatabase.rawQuery("SELECT id, name, price, currency FROM coach_product WHERE coach_id = ? ORDER BY id",
            arrayOf(coachId.toString()))
            .use { c -> generateSequence { if (c.moveToNext()) CoachProfileProduct(c.getLong(0), c.getString(1), c.getDouble(2), c.getString(3)) else null }.toList() }

    /** The coach the user is connected with, if any. */
    fun getConnectedCoachId(): Long? =
        database.readableDatabase.rawQuery("SELECT id FROM coach WHERE connected = 1", null)
            .use { c -> if (c.moveToFirst()) c.getLong(0) else null }

    /** Connects the user with [coachId] (and with no other coach), or disconnects them from all. */
    fun setConnectedCoach(coachId: Long?) {
        val db = database.writableDatabase
        // Clearing every row first keeps at most one coach connected; an unknown coachId leaves
        // none connected.
        db.update("coach", ContentValues().apply { put("connected", 0) }, null, null)
        coachId?.let { db.update("coach", ContentValues().apply { put("connected", 1) }, "id = ?", arrayOf(it.toString())) }
    }

    fun saveClient(client: CoachClient) {
        database.writableDatabase.insertWithOnConflict("coach_client", null, ContentValues().apply {
            put("id", client.id)
            put("name", client.name)
            put("gender", client.gender?.name)
            put("activated", if (client.isActivated()) 1 else 0)
            put("invited", if (client.invited) 1 else 0)
        }, android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun getClient(id: Long): CoachClient? = queryClients("WHERE id = ?", arrayOf(id.toString())).firstOrNull()

    /** The coach's clients, by name. */
    fun getClients(): List<CoachClient> = queryClients("ORDER BY name", null)

    /** Adds a client the coach is about to invite; the database gives them their id. */
    fun addClient(name: String): CoachClient {
        // No id is put, so SQLite picks the row id. insert returns -1 if the row could not be
        // written, and the client then gets that id.
        val id = database.writableDatabase.insert("coach_client", null, ContentValues().apply {
            put("name", name)
            put("activated", 0)
            put("invited", 0)
        })
        return CoachClient(id, name, null, false, false)
    }

    /**
     * condition is pasted into the SQL as is, so values must go in args, never in the string.
     */
    private fun queryClients(condition: String, args: Array<String>?): List<CoachClient> =
        database.readableDatabase.rawQuery("SELECT id, name, gender, activated, invited FROM coach_client $condition", args)
            .use { c ->
                generateSequence {
                    // A NULL gender stays null; activated and invited are true only for a stored
                    // 1.
                    if (!c.moveToNext()) null
                    else CoachClient(c.getLong(0), c.getString(1), c.getStringOrNull(2)?.let { Gender.valueOf(it) },
                        c.getInt(3) == 1, c.getInt(4) == 1)
                }.toList()
            }

    private fun Cursor.getStringOrNull(index: Int): String? = if (isNull(index)) null else getString(index)
}
