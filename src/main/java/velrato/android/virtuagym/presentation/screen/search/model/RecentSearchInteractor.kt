/*
 * Keeps a short history of opened search results in the recent_search table: saveRecentSearch
 * replaces any earlier row for the same result with a new one, getRecentSearchItems reads the ten
 * newest back, and clearRecentSearches empties the table. Every call runs on the IO dispatcher,
 * and CREATE holds the table's schema.
 */
package velrato.android.virtuagym.presentation.screen.search.model

import android.content.ContentValues
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import velrato.android.common.domain.db.DatabaseHelper
import velrato.android.common.presentation.resource.ResourceRetriever
import javax.inject.Inject

/** The results the user opened from the explore search, newest first, in the local database. */
class RecentSearchInteractor @Inject constructor(
    private val database: DatabaseHelper,
    val resourceRetriever: ResourceRetriever,
) {

    /**
     * Newest first because AUTOINCREMENT ids only grow; a stored result_type that is not a
     * ResultType name makes valueOf throw.
     */
    suspend fun getRecentSearchItems(): List<RecentSearchItem> = withContext(Dispatchers.IO) {
        database.readableDatabase.rawQuery(
            "SELECT id, result_type, local_id, remote_id, image_url, title, pro FROM $TABLE ORDER BY id DESC LIMIT ?",
            arrayOf(MAX_ITEMS.toString()),
        ).use { c ->
            generateSequence { if (c.moveToNext()) c else null }.map {
                RecentSearchItem(
                    recentSearchLocalId = c.getLong(0),
                    resultType = ExploreSearchListResultItem.ResultType.valueOf(c.getString(1)),
                    localId = if (c.isNull(2)) null else c.getLong(2),
                    remoteId = if (c.isNull(3)) null else c.getLong(3),
                    imageUrl = c.getString(4) ?: "",
                    title = c.getString(5) ?: "",
                    isPro = c.getInt(6) == 1,
                )
            }.toList()
        }
    }

    /** Stores [item] as the newest recent search; an earlier entry for the same result is dropped. */
    suspend fun saveRecentSearch(item: ExploreSearchListResultItem) = withContext(Dispatchers.IO) {
        val db = database.writableDatabase
        // IFNULL maps a missing id to -1 on both sides, since NULL = NULL is not true in SQL; e.g.
        // a class with local id 12 and no remote id removes the row holding 12 and NULL.
        db.delete(TABLE, "result_type = ? AND IFNULL(local_id, -1) = ? AND IFNULL(remote_id, -1) = ?",
            arrayOf(item.itemType.name, (item.localId ?: -1).toString(), (item.remoteId ?: -1).toString()))
        // Inserting after the delete gives the result a new, highest id, which puts it on top of
        // the recent list.
        db.insert(TABLE, null, ContentValues().apply {
            put("result_type", item.itemType.name)
            put("local_id", item.localId)
            put("remote_id", item.remoteId)
            put("image_url", item.imageUrl)
            put("title", item.title)
            put("pro", if (item.isPro) 1 else 0)
        })
    }

    suspend fun clearRecentSearches() = withContext(Dispatchers.IO) {
        database.writableDatabase.delete(TABLE, null, null)
    }

    companion object {
        const val TABLE = "recent_search"
        const val CREATE = "CREATE TABLE $TABLE (id INTEGER PRIMARY KEY AUTOINCREMENT, result_type TEXT NOT NULL, " +
            "local_id INTEGER, remote_id INTEGER, image_url TEXT, title TEXT, pro INTEGER NOT NULL DEFAULT 0)"
        private const val MAX_ITEMS = 10
    }
}
