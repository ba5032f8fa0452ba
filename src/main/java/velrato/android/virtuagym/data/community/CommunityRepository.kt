/*
 * Writes community data into four local tables and reads back the users who like something and the
 * count of unread notifications. Users and notifications are upserted by id, so a second save
 * replaces the row. Likes are deduplicated by their three-column key. Every post save inserts a
 * new row with a fresh id. getLikers joins likes to stored users, so a like whose user was never
 * saved yields no row.
 */
package velrato.android.virtuagym.data.community

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import velrato.android.common.domain.db.DatabaseHelper
import velrato.android.virtuagym.presentation.screen.userlist.model.UserListItem
import javax.inject.Inject

/**
 * These are the schema statements; the three-column primary key on community_like is what lets
 * saveLike ignore a repeated like.
 */
object CommunityTable {
    val CREATE = listOf(
        "CREATE TABLE community_user (id INTEGER PRIMARY KEY, name TEXT NOT NULL, avatar TEXT)",
        "CREATE TABLE community_like (entity_type TEXT NOT NULL, entity_id INTEGER NOT NULL, user_id INTEGER NOT NULL, " +
                "PRIMARY KEY (entity_type, entity_id, user_id))",
        "CREATE TABLE community_post (id INTEGER PRIMARY KEY AUTOINCREMENT, author_id INTEGER NOT NULL, " +
                "target_type TEXT NOT NULL, target_id INTEGER NOT NULL, text TEXT NOT NULL, image_id TEXT, created INTEGER NOT NULL)",
        "CREATE TABLE community_notification (id INTEGER PRIMARY KEY, text TEXT, read INTEGER NOT NULL DEFAULT 0)"
    )
}

/** The community's users, likes, posts and notifications in the local database. */
class CommunityRepository @Inject constructor(private val database: DatabaseHelper) {

    /**
     * REPLACE swaps the whole row, so saving a user with a null avatar clears any avatar stored
     * before.
     */
    fun saveUser(user: UserListItem) {
        database.writableDatabase.insertWithOnConflict("community_user", null, ContentValues().apply {
            put("id", user.userId)
            put("name", user.name)
            put("avatar", user.avatar)
        }, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /** [userId] likes the message or update ([entityType]) [entityId]. */
    fun saveLike(entityType: String, entityId: Int, userId: Int) {
        // Saving the same like twice leaves one row; nothing here removes a like.
        database.writableDatabase.insertWithOnConflict("community_like", null, ContentValues().apply {
            put("entity_type", entityType)
            put("entity_id", entityId)
            put("user_id", userId)
        }, SQLiteDatabase.CONFLICT_IGNORE)
    }

    /** The users who like [entityType] [entityId], by name. */
    fun getLikers(entityType: String, entityId: Int): List<UserListItem> =
        database.readableDatabase.rawQuery(
            "SELECT u.id, u.name, u.avatar FROM community_like l JOIN community_user u ON u.id = l.user_id " +
                    "WHERE l.entity_type = ? AND l.entity_id = ? ORDER BY u.name",
            arrayOf(entityType, entityId.toString())
        ).use { c -> generateSequence { if (c.moveToNext()) UserListItem(c.getInt(0), c.getString(1), c.getString(2)) else null }.toList() }

    /** Stores a post of [authorId] on the timeline, wall or group ([targetType]) [targetId]; its new id. */
    fun savePost(authorId: Long, targetType: String, targetId: Int, text: String, imageId: String?): Long =
        database.writableDatabase.insertOrThrow("community_post", null, ContentValues().apply {
            put("author_id", authorId)
            put("target_type", targetType)
            put("target_id", targetId)
            put("text", text)
            put("image_id", imageId)
            // The creation time comes from the device clock at save time, in milliseconds.
            put("created", System.currentTimeMillis())
        })

    fun saveNotification(id: Long, text: String, read: Boolean) {
        database.writableDatabase.insertWithOnConflict("community_notification", null, ContentValues().apply {
            put("id", id)
            put("text", text)
            // read is stored as 1 or 0 to match the filter in countUnreadNotifications. Because
            // the row is replaced, saving an id again with read false makes it count as unread
            // once more.
            put("read", if (read) 1 else 0)
        }, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /**
     * COUNT(*) always returns one row; the 0 fallback applies only if the cursor cannot move to
     * it.
     */
    fun countUnreadNotifications(): Int =
        database.readableDatabase.rawQuery("SELECT COUNT(*) FROM community_notification WHERE read = 0", null)
            .use { c -> if (c.moveToFirst()) c.getInt(0) else 0 }
}
