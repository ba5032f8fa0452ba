/*
 * Turns a query into search results, one LIKE query per kind of result against the local database,
 * and publishes each outcome as a SearchState through a BehaviorSubject. search skips the database
 * for a blank query and otherwise runs find on the IO dispatcher, where select maps every row of a
 * shared seven-column layout to a result item. Observers register through stateUpdates, which
 * delivers on the main thread and keeps each subscription in subscriptions so they can be dropped
 * together.
 */
package velrato.android.virtuagym.presentation.screen.search.model

import android.database.Cursor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import rx.android.schedulers.AndroidSchedulers
import rx.subjects.BehaviorSubject
import rx.subscriptions.CompositeSubscription
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.domain.db.DatabaseHelper
import velrato.android.common.presentation.resource.ResourceRetriever
import velrato.android.virtuagym.presentation.screen.search.model.ExploreSearchListHeaderItem.HeaderType
import velrato.android.virtuagym.presentation.screen.search.model.ExploreSearchListResultItem.ResultType
import velrato.android.virtuagym.pro.base54.R
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Searches the local database for upcoming classes, club and on-demand video workouts, exercises,
 * workouts and challenges whose name holds the query, and hands each new state to whoever observes [stateUpdates].
 */
@Singleton
class ExploreSearchInteractor @Inject constructor(
    private val database: DatabaseHelper,
    private val resourceRetriever: ResourceRetriever,
) {
    /**
     * As a BehaviorSubject it hands each new observer the latest state at once, so a late
     * subscriber still gets the current results.
     */
    private val states = BehaviorSubject.create(SearchState(null, emptyMap()))

    /** The observers of [stateUpdates]; cleared while the search screen is in the background. */
    val subscriptions = CompositeSubscription()

    val stateUpdates = StateUpdates()

    inner class StateUpdates {
        fun observe(onNext: (SearchState) -> Unit, onError: (Throwable) -> Unit) {
            // Each call adds one more subscription; states arrive on the main thread whatever
            // thread published them.
            subscriptions.add(states.observeOn(AndroidSchedulers.mainThread()).subscribe({ onNext(it) }, { onError(it) }))
        }
    }

    /**
     * Blank or unset reads as null, e.g. a query of only spaces gives null, while one with a
     * leading space comes back untrimmed.
     */
    fun getCurrentQuery(): String? = states.value.query?.takeIf { it.isNotBlank() }

    /** Runs [query] (blank: no search, the recent searches show) and publishes its results. */
    suspend fun search(query: String) {
        // The query is trimmed only for matching; the published state keeps it as typed, and an
        // empty map then means either no search or no match.
        val results = if (query.isBlank()) emptyMap() else withContext(Dispatchers.IO) { find(query.trim()) }
        states.onNext(SearchState(query, results))
    }

    private fun find(query: String): Map<ResultType, List<ExploreSearchListResultItem>> {
        // Escapes the LIKE wildcards so the text matches literally, backslash first so the escapes
        // added for % and _ are not doubled; e.g. 50%_a\b becomes %50\%\_a\\b%.
        val pattern = "%" + query.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%"
        // The linked map keeps this order, which is the order of the sections on screen; each
        // query pads the layout select expects with NULL, '' or 0, and classes are limited to
        // those starting now or later, soonest first.
        val found = linkedMapOf(
            ResultType.CLASS to select(
                "SELECT rowid, NULL, name, image_id, class_type, start, 0 FROM schedule_event " +
                    "WHERE name LIKE ? ESCAPE '\\' AND start >= ? ORDER BY start LIMIT $LIMIT",
                arrayOf(pattern, Timestamp.now().millis.toString()), ResultType.CLASS, HeaderType.CLASSES,
            ) { c -> Timestamp.fromMillis(c.getLong(5)).formatRelativeDay() },
            ResultType.VIDEO_WORKOUT_CLUB to videos(pattern, "CLUB_VIDEO", ResultType.VIDEO_WORKOUT_CLUB, HeaderType.VIDEO_WORKOUTS_CLUB),
            ResultType.VIDEO_WORKOUT_VOD to videos(pattern, "VOD_VIDEO", ResultType.VIDEO_WORKOUT_VOD, HeaderType.VIDEO_WORKOUTS_VOD),
            ResultType.ACTIVITY to select(
                "SELECT NULL, id, name, NULL, '', NULL, pro_only FROM activity_definition " +
                    "WHERE name LIKE ? ESCAPE '\\' ORDER BY name LIMIT $LIMIT",
                arrayOf(pattern), ResultType.ACTIVITY, HeaderType.ACTIVITIES,
            ) { "" },
            ResultType.WORKOUT to select(
                "SELECT _id, NULL, name, thumbnail, '', day_count, 0 FROM plan_definition " +
                    "WHERE deleted = 0 AND name LIKE ? ESCAPE '\\' ORDER BY name LIMIT $LIMIT",
                arrayOf(pattern), ResultType.WORKOUT, HeaderType.WORKOUTS,
            ) { "" },
            ResultType.CHALLENGE to select(
                "SELECT NULL, id, title, NULL, '', NULL, 0 FROM challenge WHERE title LIKE ? ESCAPE '\\' ORDER BY title LIMIT $LIMIT",
                arrayOf(pattern), ResultType.CHALLENGE, HeaderType.CHALLENGES,
            ) { "" },
        )
        // Kinds with no match are dropped, so every list in a published state holds at least one
        // item; the presenter reads each list's first item on that basis.
        return found.filterValues { it.isNotEmpty() }
    }

    /**
     * Club and on-demand videos share one query, told apart by content_type; the detail column
     * holds seconds, shown as whole minutes, e.g. 125 seconds gives 2.
     */
    private fun videos(pattern: String, contentType: String, type: ResultType, header: HeaderType) = select(
        "SELECT NULL, id, title, thumbnail, '', duration_seconds, 0 FROM video_workout " +
            "WHERE content_type = ? AND title LIKE ? ESCAPE '\\' ORDER BY title LIMIT $LIMIT",
        arrayOf(contentType, pattern), type, header,
    ) { c -> resourceRetriever.getString(R.string.video_duration_minutes).format(c.getInt(5) / 60) }

    /** Rows of (local id, remote id, title, image, label, detail, pro) as result items. */
    private fun select(
        sql: String,
        args: Array<String>,
        type: ResultType,
        header: HeaderType,
        subtitle: (Cursor) -> String,
    ): List<ExploreSearchListResultItem> =
        database.readableDatabase.rawQuery(sql, args).use { c ->
            generateSequence { if (c.moveToNext()) c else null }.map {
                // The cursor sits on the current row when this runs, and toList drains the lazy
                // sequence inside use, before the cursor is closed.
                ExploreSearchListResultItem(
                    headerType = header,
                    itemType = type,
                    recentSearchLocalId = null,
                    localId = if (c.isNull(0)) null else c.getLong(0),
                    remoteId = if (c.isNull(1)) null else c.getLong(1),
                    imageUrl = c.getString(3) ?: "",
                    title = c.getString(2) ?: "",
                    label = c.getString(4) ?: "",
                    subtitle = subtitle(c),
                    isPro = c.getInt(6) == 1,
                )
            }.toList()
        }

    /** The class stored under [localId] (its row id), to open in the schedule. */
    fun findClassEventId(localId: Long): String? =
        database.readableDatabase.rawQuery("SELECT event_id FROM schedule_event WHERE rowid = ?", arrayOf(localId.toString()))
            .use { if (it.moveToFirst()) it.getString(0) else null }

    private companion object {
        /**
         * At most 50 rows per kind, so load more can show no more than that.
         */
        const val LIMIT = 50
    }
}
