/*
 * Stores the video catalogue in SQLite and reads it back for the overview screens. Each save
 * method writes a whole list inside one transaction, replacing rows by their key. For videos and
 * collections it also rebuilds their link rows. The read methods filter by content type and turn
 * each cursor row into a model through the private Cursor.map. search builds its WHERE clause from
 * the filter, and queryListItems reads the list columns in a fixed order.
 */
package velrato.android.features.vod.domain.db

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import velrato.android.common.domain.db.DatabaseHelper
import velrato.android.features.vod.domain.db.VideoWorkoutTable.CATEGORY
import velrato.android.features.vod.domain.db.VideoWorkoutTable.COLLECTION
import velrato.android.features.vod.domain.db.VideoWorkoutTable.COLLECTION_VIDEO
import velrato.android.features.vod.domain.db.VideoWorkoutTable.EQUIPMENT
import velrato.android.features.vod.domain.db.VideoWorkoutTable.VIDEO
import velrato.android.features.vod.domain.db.VideoWorkoutTable.VIDEO_EQUIPMENT
import velrato.android.features.vod.domain.model.VideoWorkout
import velrato.android.features.vod.domain.model.VideoWorkoutCategory
import velrato.android.features.vod.domain.model.VideoWorkoutCollection
import velrato.android.features.vod.domain.model.VideoWorkoutEquipment
import velrato.android.features.vod.domain.model.VideoWorkoutFilter
import velrato.android.features.vod.domain.model.VideoWorkoutIntensity
import velrato.android.features.vod.presentation.screen.overview.model.VideoWorkoutContentType
import velrato.android.features.vod.presentation.screen.overview.model.VideoWorkoutListItem
import javax.inject.Inject

/** The video workouts, their categories, equipment and collections in the local database. */
class VideoWorkoutRepository @Inject constructor(private val database: DatabaseHelper) {

    /**
     * A failure anywhere rolls back the whole list, because transaction commits only after the
     * block finishes.
     */
    fun saveVideoWorkouts(videos: List<VideoWorkout>) = transaction { db ->
        videos.forEach { video ->
            db.insertWithOnConflict(VIDEO, null, ContentValues().apply {
                put("id", video.id)
                put("content_type", video.contentType.name)
                put("title", video.title)
                put("thumbnail", video.thumbnailId)
                put("duration_seconds", video.durationSeconds)
                put("intensity", video.intensity?.name)
                put("category_id", video.categoryId)
            }, SQLiteDatabase.CONFLICT_REPLACE)
            // The video's old equipment links are deleted first, so equipment dropped from the
            // video does not stay linked.
            db.delete(VIDEO_EQUIPMENT, "video_id = ?", arrayOf(video.id.toString()))
            // db.insert reports a conflict by returning -1 rather than throwing. A key repeated in
            // equipmentKeys hits the (video_id, equipment_key) primary key, so it is stored once.
            video.equipmentKeys.forEach { key ->
                db.insert(VIDEO_EQUIPMENT, null, ContentValues().apply {
                    put("video_id", video.id)
                    put("equipment_key", key)
                })
            }
        }
    }

    /**
     * Categories are replaced by id. Categories missing from the list are not deleted.
     */
    fun saveCategories(categories: List<VideoWorkoutCategory>) = transaction { db ->
        categories.forEach {
            db.insertWithOnConflict(CATEGORY, null, ContentValues().apply {
                put("id", it.id)
                put("content_type", it.contentType.name)
                put("name", it.name)
            }, SQLiteDatabase.CONFLICT_REPLACE)
        }
    }

    /**
     * Equipment is replaced by its key. Keys missing from the list are kept.
     */
    fun saveEquipment(equipment: List<VideoWorkoutEquipment>) = transaction { db ->
        equipment.forEach {
            db.insertWithOnConflict(EQUIPMENT, null, ContentValues().apply {
                put("equipment_key", it.key)
                put("name", it.name)
            }, SQLiteDatabase.CONFLICT_REPLACE)
        }
    }

    /** Saves the collections in the given order, which is the order they are shown in. */
    fun saveCollections(collections: List<VideoWorkoutCollection>) = transaction { db ->
        collections.forEachIndexed { position, collection ->
            db.insertWithOnConflict(COLLECTION, null, ContentValues().apply {
                put("id", collection.id)
                put("content_type", collection.contentType.name)
                put("title", collection.title)
                // The index in the list becomes position, which getCollections sorts by. The first
                // collection gets 0.
                put("position", position)
            }, SQLiteDatabase.CONFLICT_REPLACE)
            // The link rows are rebuilt each time, so videos removed from a collection drop out of
            // it.
            db.delete(COLLECTION_VIDEO, "collection_id = ?", arrayOf(collection.id.toString()))
            // The index in videoIds is the video's position in the row. A video id repeated in one
            // collection conflicts on the primary key, so the first position is kept.
            collection.videoIds.forEachIndexed { index, videoId ->
                db.insert(COLLECTION_VIDEO, null, ContentValues().apply {
                    put("collection_id", collection.id)
                    put("video_id", videoId)
                    put("position", index)
                })
            }
        }
    }

    /**
     * Checks for one row only: moveToFirst is true when at least one video of the type exists.
     */
    fun hasVideos(contentType: VideoWorkoutContentType): Boolean =
        database.readableDatabase.rawQuery("SELECT 1 FROM $VIDEO WHERE content_type = ? LIMIT 1", arrayOf(contentType.name))
            .use { it.moveToFirst() }

    /**
     * The returned collections have empty videoIds. Their videos are read page by page through
     * getCollectionVideos.
     */
    fun getCollections(contentType: VideoWorkoutContentType): List<VideoWorkoutCollection> =
        database.readableDatabase.rawQuery(
            "SELECT id, title FROM $COLLECTION WHERE content_type = ? ORDER BY position", arrayOf(contentType.name)
        ).use { cursor -> cursor.map { VideoWorkoutCollection(it.getLong(0), contentType, it.getString(1), emptyList()) } }

    /** A page of a collection's videos, in the collection's order. */
    fun getCollectionVideos(collectionId: Long, offset: Int, limit: Int): List<VideoWorkoutListItem> =
        queryListItems(
            "SELECT $LIST_COLUMNS FROM $VIDEO v JOIN $COLLECTION_VIDEO c ON c.video_id = v.id " +
                "WHERE c.collection_id = ? ORDER BY c.position LIMIT ? OFFSET ?",
            listOf(collectionId.toString(), limit.toString(), offset.toString())
        )

    /** The categories that have videos of the content type, by name. */
    fun getCategories(contentType: VideoWorkoutContentType): List<VideoWorkoutCategory> =
        database.readableDatabase.rawQuery(
            "SELECT id, name FROM $CATEGORY WHERE content_type = ? AND id IN (SELECT category_id FROM $VIDEO WHERE content_type = ?) " +
                "ORDER BY name", arrayOf(contentType.name, contentType.name)
        ).use { cursor -> cursor.map { VideoWorkoutCategory(it.getLong(0), contentType, it.getString(1)) } }

    /** The equipment that videos of the content type need, by name. */
    fun getEquipment(contentType: VideoWorkoutContentType): List<VideoWorkoutEquipment> =
        database.readableDatabase.rawQuery(
            "SELECT DISTINCT e.equipment_key, e.name FROM $EQUIPMENT e JOIN $VIDEO_EQUIPMENT ve ON ve.equipment_key = e.equipment_key " +
                "JOIN $VIDEO v ON v.id = ve.video_id WHERE v.content_type = ? ORDER BY e.name", arrayOf(contentType.name)
        ).use { cursor -> cursor.map { VideoWorkoutEquipment(it.getString(0), it.getString(1)) } }

    /** The intensities that videos of the content type have, from low to high. */
    fun getIntensities(contentType: VideoWorkoutContentType): List<VideoWorkoutIntensity> =
        database.readableDatabase.rawQuery(
            "SELECT DISTINCT intensity FROM $VIDEO WHERE content_type = ? AND intensity IS NOT NULL", arrayOf(contentType.name)
        ).use { cursor -> cursor.map { VideoWorkoutIntensity.valueOf(it.getString(0)) } }.sorted()

    /**
     * A page of the videos of the content type that match every part of the filter: the title holds the
     * search query, and the video has one of the chosen categories, intensities and pieces of equipment.
     */
    fun search(contentType: VideoWorkoutContentType, filter: VideoWorkoutFilter, offset: Int, limit: Int): List<VideoWorkoutListItem> {
        // Conditions are joined with AND. Each one adds its arguments in the same order as its
        // placeholders, so where and args must always grow together.
        val where = mutableListOf("v.content_type = ?")
        val args = mutableListOf(contentType.name)
        // A blank query adds no condition. Otherwise the trimmed query must appear anywhere in the
        // title.
        if (filter.searchQuery.isNotBlank()) {
            where += "v.title LIKE ?"
            args += "%${filter.searchQuery.trim()}%"
        }
        // An empty list adds nothing, so an empty choice means no restriction. For example,
        // intensities [LOW, HIGH] add "v.intensity IN (?,?)" with "LOW" and "HIGH".
        fun inList(column: String, values: List<String>) {
            if (values.isNotEmpty()) {
                where += "$column IN (${values.joinToString(",") { "?" }})"
                args += values
            }
        }
        inList("v.category_id", filter.categoryIds.map { it.toString() })
        inList("v.intensity", filter.intensities.map { it.name })
        // The minimum is inclusive and the maximum exclusive. A range of 900 to 1800 seconds
        // therefore takes a 900-second video but not a 1800-second one, so adjacent ranges share
        // no video.
        filter.duration?.minSeconds?.let {
            where += "v.duration_seconds >= ?"
            args += it.toString()
        }
        filter.duration?.maxSeconds?.let {
            where += "v.duration_seconds < ?"
            args += it.toString()
        }
        // A video matches when it needs any one of the chosen pieces of equipment.
        if (filter.equipmentKeys.isNotEmpty()) {
            where += "v.id IN (SELECT video_id FROM $VIDEO_EQUIPMENT WHERE equipment_key IN (${filter.equipmentKeys.joinToString(",") { "?" }}))"
            args += filter.equipmentKeys
        }
        // This limits the search to the collection's videos, but the results are still ordered by
        // title rather than by collection position.
        filter.collectionId?.let {
            where += "v.id IN (SELECT video_id FROM $COLLECTION_VIDEO WHERE collection_id = ?)"
            args += it.toString()
        }
        // Limit and offset go last to match the trailing "LIMIT ? OFFSET ?".
        args += listOf(limit.toString(), offset.toString())
        // Ordering by id after title gives videos with equal titles a fixed order, so pages
        // neither repeat nor skip rows.
        return queryListItems("SELECT $LIST_COLUMNS FROM $VIDEO v WHERE ${where.joinToString(" AND ")} ORDER BY v.title, v.id LIMIT ? OFFSET ?", args)
    }

    /**
     * Reads columns by index, so each query must select LIST_COLUMNS first, in that order: id,
     * title, thumbnail, duration.
     */
    private fun queryListItems(sql: String, args: List<String>): List<VideoWorkoutListItem> =
        database.readableDatabase.rawQuery(sql, args.toTypedArray()).use { cursor ->
            cursor.map { VideoWorkoutListItem(it.getLong(0), it.getString(1), it.getString(2), it.getInt(3)) }
        }

    /**
     * Starts from a fresh cursor, which sits before the first row, and reads until moveToNext
     * returns false. An empty result gives an empty list.
     */
    private fun <T> Cursor.map(read: (Cursor) -> T): List<T> {
        val result = mutableListOf<T>()
        while (moveToNext()) result += read(this)
        return result
    }

    /**
     * setTransactionSuccessful is reached only when block returns normally, so endTransaction in
     * finally commits that case and rolls back any exception.
     */
    private fun transaction(block: (SQLiteDatabase) -> Unit) {
        val db = database.writableDatabase
        db.beginTransaction()
        try {
            block(db)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    private companion object {
        const val LIST_COLUMNS = "v.id, v.title, v.thumbnail, v.duration_seconds"
    }
}
