/*
 * Stores body metric readings in one SQLite table and reads them back per type, either from a
 * moment on, oldest first, or the latest few, newest first. Each save inserts a new row, so a type
 * keeps its whole history. After the insert, the type is announced on a PublishSubject so
 * observers can reload that type.
 */
package velrato.android.common.domain.db.bodymetric

import android.content.ContentValues
import rx.Observable
import rx.subjects.PublishSubject
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.domain.db.DatabaseHelper
import velrato.android.common.domain.model.bodymetric.BodyMetric
import javax.inject.Inject
import javax.inject.Singleton

object BodyMetricTable {
    const val NAME = "body_metric"
    /**
     * Type as text, value as a real and the moment as epoch milliseconds; the autoincrement id
     * breaks ties between equal timestamps in both queries.
     */
    const val CREATE = "CREATE TABLE body_metric (id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT NOT NULL, " +
            "value REAL NOT NULL, timestamp INTEGER NOT NULL)"
}

/** The logged body metrics, in the local database. */
@Singleton
class BodyMetricRepository @Inject constructor(private val database: DatabaseHelper) {

    /**
     * A PublishSubject replays nothing: a subscriber hears only of saves made after it subscribes,
     * on the thread that saved.
     */
    private val saved = PublishSubject.create<String>()

    /** The type of every metric saved from now on, once it is stored. */
    val savedTypes: Observable<String> get() = saved

    fun save(metric: BodyMetric) {
        val values = ContentValues().apply {
            put("type", metric.type)
            put("value", metric.value)
            put("timestamp", metric.timestamp.millis)
        }
        database.writableDatabase.insert(BodyMetricTable.NAME, null, values)
        // Emitted after the insert, so an observer that queries in response already finds the new
        // row.
        saved.onNext(metric.type)
    }

    /** The metrics of [type] from [since] on, oldest first. */
    fun getMetrics(type: String, since: Timestamp = Timestamp(0)): List<BodyMetric> =
        database.readableDatabase.query(
            BodyMetricTable.NAME, arrayOf("value", "timestamp"), "type = ? AND timestamp >= ?",
            arrayOf(type, since.millis.toString()), null, null, "timestamp, id"
        ).use { cursor ->
            val metrics = ArrayList<BodyMetric>()
            // Columns are read by their position in the projection: 0 is value, 1 is timestamp.
            // With the default since of Timestamp(0), every row of the type from the epoch on
            // matches.
            while (cursor.moveToNext()) metrics += BodyMetric(type, cursor.getFloat(0), Timestamp(cursor.getLong(1)))
            metrics
        }

    /** The latest [count] metrics of [type], newest first. */
    fun getLatest(type: String, count: Int = 1): List<BodyMetric> =
        database.readableDatabase.query(
            BodyMetricTable.NAME, arrayOf("value", "timestamp"), "type = ?", arrayOf(type),
            null, null, "timestamp DESC, id DESC", count.toString()
        ).use { cursor ->
            val metrics = ArrayList<BodyMetric>()
            // The limit is count as text, so count 3 gives at most three rows; no stored rows give
            // an empty list.
            while (cursor.moveToNext()) metrics += BodyMetric(type, cursor.getFloat(0), Timestamp(cursor.getLong(1)))
            // use closes the cursor even when reading throws.
            metrics
        }
}
