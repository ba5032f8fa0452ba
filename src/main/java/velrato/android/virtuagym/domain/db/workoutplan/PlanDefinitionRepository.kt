/*
 * Stores workouts in the definition table, the activities of each workout day in the day-activity
 * table, and named, ordered collections of workouts in the collection and collection-item tables.
 * All table and column names come from WorkoutPlanTable, aliased as T. Workout reads go through
 * the private query, which pages with LIMIT/OFFSET and maps each row with read. search builds its
 * WHERE clauses and bound arguments side by side, so the placeholders and values line up. Deleting
 * a workout only sets its deleted flag; search and findCollectionWorkouts skip flagged rows, but
 * find does not.
 */
package velrato.android.virtuagym.domain.db.workoutplan

import android.content.ContentValues
import android.database.Cursor
import rx.Single
import velrato.android.activity_core.domain.db.activitydefinition.ActivityDefinitionTable
import velrato.android.activity_core.domain.model.plandefinition.PlanDayActivity
import velrato.android.activity_core.domain.model.plandefinition.PlanDefinition
import velrato.android.common.domain.db.DatabaseHelper
import velrato.android.virtuagym.presentation.screen.workout.browser.main.model.WorkoutFilter
import javax.inject.Inject
import velrato.android.virtuagym.domain.db.workoutplan.WorkoutPlanTable as T

/** The workouts (plan definitions): their fields, their days' activities and the collections that show them. */
class PlanDefinitionRepository @Inject constructor(private val database: DatabaseHelper) {

    /** Saves a new workout (as a sync or the editor would) and returns its local id. */
    fun save(definition: PlanDefinition): Long =
        database.writableDatabase.insert(T.DEFINITION, null, values(definition))

    /**
     * The row is matched by localId, and values never writes the id, so only the listed columns
     * change.
     */
    fun update(definition: PlanDefinition) {
        database.writableDatabase.update(T.DEFINITION, values(definition), "${T.ID} = ?", arrayOf(definition.localId.toString()))
    }

    /**
     * This is a soft delete. The workout's day activities and collection items stay, and find
     * still returns it.
     */
    fun delete(localId: Long) {
        database.writableDatabase.update(T.DEFINITION, ContentValues().apply { put(T.DELETED, 1) }, "${T.ID} = ?", arrayOf(localId.toString()))
    }

    /**
     * There is no deleted filter here, and the empty join with limit 1 reads at most one row.
     */
    fun find(localId: Long): PlanDefinition? =
        query("d.${T.ID} = ?", arrayOf(localId.toString()), "", 0, 1).firstOrNull()

    /**
     * When no row exists the !! throws, and the Single emits that error instead of a value.
     */
    fun findByLocalId(localId: Long): Single<PlanDefinition> = Single.fromCallable { find(localId)!! }

    /** The workouts [filter] lets through, by name, from [offset] on. */
    fun search(filter: WorkoutFilter, offset: Int, limit: Int): List<PlanDefinition> {
        // Each clause added to where has its arguments appended to args at the same moment, which
        // keeps placeholders and values in the same order. For example, the query " yoga " becomes
        // "%yoga%"; an empty query gives "%%", which matches every non-null name.
        val where = mutableListOf("d.${T.DELETED} = 0", "d.${T.NAME} LIKE ?")
        val args = mutableListOf("%${filter.query.trim()}%")
        // An empty list adds no clause, so that column is not filtered. For example, goal ids [2,
        // 5] add "d.goal IN (?, ?)" with the arguments "2" and "5".
        fun inList(column: String, values: List<Int>) {
            if (values.isNotEmpty()) {
                where += "$column IN (${values.joinToString { "?" }})"
                args += values.map { it.toString() }
            }
        }
        inList("d.${T.GOAL}", filter.goals.map { it.id })
        // Levels are matched by enum ordinal, so reordering the enum changes which stored workouts
        // match.
        inList("d.${T.LEVEL}", filter.levels.map { it.ordinal })
        // Minutes × 60 are compared with seconds: the minimum is inclusive and the maximum
        // exclusive. For example, 1800 and 2700 select 30 ≤ minutes < 45. CAST turns the text
        // argument into a number for the comparison.
        filter.duration?.minSeconds?.let { where += "d.${T.DURATION_MINUTES} * 60 >= CAST(? AS INTEGER)"; args += it.toString() }
        filter.duration?.maxSeconds?.let { where += "d.${T.DURATION_MINUTES} * 60 < CAST(? AS INTEGER)"; args += it.toString() }
        filter.creatorId?.let { where += "d.${T.CREATOR_ID} = ?"; args += it.toString() }
        // Limits the results to workouts listed as items of that collection.
        filter.collectionId?.let {
            where += "d.${T.ID} IN (SELECT ${T.DEFINITION_ID} FROM ${T.COLLECTION_ITEM} WHERE ${T.COLLECTION_ID} = ?)"
            args += it.toString()
        }
        // The equipment items are joined with OR, so one match is enough.
        if (filter.equipmentItems.isNotEmpty()) {
            // A workout needs the equipment that one of its activities uses (stored as a JSON list).
            where += "d.${T.ID} IN (SELECT a.${T.DEFINITION_ID} FROM ${T.DAY_ACTIVITY} a JOIN ${ActivityDefinitionTable.NAME} ad " +
                "ON ad.${ActivityDefinitionTable.ID} = a.${T.ACTIVITY_DEFINITION_ID} WHERE " +
                filter.equipmentItems.joinToString(" OR ") { "ad.${ActivityDefinitionTable.EQUIPMENT} LIKE ?" } + ")"
            // Wrapping the key in quotes, for example %"k"%, matches it only as a whole JSON
            // string, not as part of a longer key.
            args += filter.equipmentItems.map { "%\"${it.key}\"%" }
        }
        // All clauses must hold. There is no join, and the default order is by name.
        return query(where.joinToString(" AND "), args.toTypedArray(), "", offset, limit)
    }

    /** Saves a collection of workouts, in the given order, and returns its id. */
    fun saveCollection(title: String, workoutIds: List<Long>): Long {
        // The new collection's id becomes the collection id of every item row written below.
        val id = database.writableDatabase.insert(T.COLLECTION, null, ContentValues().apply { put(T.TITLE, title) })
        // ORDER is the list index, which findCollectionWorkouts sorts by to keep the caller's
        // order.
        workoutIds.forEachIndexed { index, workoutId ->
            database.writableDatabase.insert(T.COLLECTION_ITEM, null, ContentValues().apply {
                put(T.COLLECTION_ID, id)
                put(T.DEFINITION_ID, workoutId)
                put(T.ORDER, index)
            })
        }
        return id
    }

    /** The collections' ids and titles, from [offset] on. */
    fun findCollections(offset: Int, limit: Int): List<Pair<Long, String>> =
        database.readableDatabase.rawQuery("SELECT ${T.ID}, ${T.TITLE} FROM ${T.COLLECTION} ORDER BY ${T.ID} LIMIT ? OFFSET ?",
            arrayOf(limit.toString(), offset.toString())).use { c ->
            generateSequence { if (c.moveToNext()) c.getLong(0) to c.getString(1) else null }.toList()
        }

    /** The first [limit] workouts of a collection, in its order. */
    fun findCollectionWorkouts(collectionId: Long, limit: Int): List<PlanDefinition> =
        query("d.${T.DELETED} = 0 AND i.${T.COLLECTION_ID} = ?", arrayOf(collectionId.toString()),
            "JOIN ${T.COLLECTION_ITEM} i ON i.${T.DEFINITION_ID} = d.${T.ID}", 0, limit, "i.${T.ORDER}")

    /**
     * The LEFT JOIN keeps activities whose definition row is missing, and gives them an empty
     * title. Rows are sorted by day, then by order within the day.
     */
    fun findDayActivities(planDefinitionId: Long): List<PlanDayActivity> =
        database.readableDatabase.rawQuery("SELECT a.*, ad.${ActivityDefinitionTable.TITLE} AS title FROM ${T.DAY_ACTIVITY} a " +
            "LEFT JOIN ${ActivityDefinitionTable.NAME} ad ON ad.${ActivityDefinitionTable.ID} = a.${T.ACTIVITY_DEFINITION_ID} " +
            "WHERE a.${T.DEFINITION_ID} = ? ORDER BY a.${T.DAY}, a.${T.ORDER}", arrayOf(planDefinitionId.toString())).use { c ->
            fun col(name: String) = c.getColumnIndexOrThrow(name)
            generateSequence {
                // A NULL link group stays null rather than becoming 0.
                if (!c.moveToNext()) null else PlanDayActivity(
                    c.getLong(col(T.ID)), c.getLong(col(T.DEFINITION_ID)), c.getInt(col(T.DAY)),
                    c.getLong(col(T.ACTIVITY_DEFINITION_ID)), c.getInt(col(T.ORDER)),
                    if (c.isNull(col(T.LINK_GROUP))) null else c.getLong(col(T.LINK_GROUP)), c.getString(col("title")) ?: ""
                )
            }.toList()
        }

    /** Saves a day activity: a new one when its local id is 0 (returns the new id), else its day, order and link. */
    fun saveDayActivity(activity: PlanDayActivity): Long {
        val values = ContentValues().apply {
            put(T.DEFINITION_ID, activity.planDefinitionId)
            put(T.DAY, activity.day)
            put(T.ACTIVITY_DEFINITION_ID, activity.definitionId)
            put(T.ORDER, activity.order)
            put(T.LINK_GROUP, activity.linkGroup)
        }
        // A local id of 0 marks an unsaved activity: it is inserted, and the id that insert
        // returns is passed back.
        if (activity.localId == 0L) return database.writableDatabase.insert(T.DAY_ACTIVITY, null, values)
        // Otherwise the row with that id is overwritten, and if none exists nothing is written.
        // The same id is returned either way.
        database.writableDatabase.update(T.DAY_ACTIVITY, values, "${T.ID} = ?", arrayOf(activity.localId.toString()))
        return activity.localId
    }

    /**
     * Each id gets its own delete, so an empty list does nothing.
     */
    fun deleteDayActivities(localIds: List<Long>) {
        localIds.forEach { database.writableDatabase.delete(T.DAY_ACTIVITY, "${T.ID} = ?", arrayOf(it.toString())) }
    }

    /**
     * condition and join are pasted into the SQL, while limit and offset are appended after args
     * to bind the final two placeholders. For example, search with two arguments binds [query,
     * goal, limit, offset]. The default order is by name.
     */
    private fun query(condition: String, args: Array<String>, join: String, offset: Int, limit: Int, order: String = "d.${T.NAME}"): List<PlanDefinition> =
        database.readableDatabase.rawQuery("SELECT d.* FROM ${T.DEFINITION} d $join WHERE $condition ORDER BY $order LIMIT ? OFFSET ?",
            args + arrayOf(limit.toString(), offset.toString())).use { c ->
            generateSequence { if (c.moveToNext()) read(c) else null }.toList()
        }

    /**
     * Arguments are positional, so their order must match PlanDefinition's constructor. A null
     * name becomes "".
     */
    private fun read(c: Cursor): PlanDefinition {
        fun col(name: String) = c.getColumnIndexOrThrow(name)
        return PlanDefinition(
            c.getLong(col(T.ID)), c.getString(col(T.NAME)) ?: "", c.getString(col(T.DESCRIPTION)), c.getString(col(T.THUMBNAIL)),
            c.getInt(col(T.GOAL)), c.getInt(col(T.LEVEL)), c.getInt(col(T.DAYS_PER_WEEK)), c.getInt(col(T.PRIVACY)),
            c.getInt(col(T.DAY_COUNT)), c.getInt(col(T.DURATION_MINUTES)), c.getLong(col(T.CREATOR_ID))
        )
    }

    /**
     * Shared by save and update. It never writes ID or DELETED, so update cannot un-delete a
     * workout.
     */
    private fun values(d: PlanDefinition) = ContentValues().apply {
        put(T.NAME, d.name)
        put(T.DESCRIPTION, d.description)
        put(T.THUMBNAIL, d.thumbnail)
        put(T.GOAL, d.goal)
        put(T.LEVEL, d.level)
        put(T.DAYS_PER_WEEK, d.daysPerWeek)
        put(T.PRIVACY, d.privacy)
        put(T.DAY_COUNT, d.dayCount)
        put(T.DURATION_MINUTES, d.durationMinutes)
        put(T.CREATOR_ID, d.creatorId)
    }
}
