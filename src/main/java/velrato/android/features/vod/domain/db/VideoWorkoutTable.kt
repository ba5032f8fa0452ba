/*
 * Names the tables of the video catalogue and lists the statements that create them. The table
 * names are the constants VideoWorkoutRepository uses in its SQL.
 */
package velrato.android.features.vod.domain.db

/** The video workouts' tables: videos, their categories, equipment and collections. */
object VideoWorkoutTable {
    const val VIDEO = "video_workout"
    const val CATEGORY = "video_category"
    const val EQUIPMENT = "video_equipment"
    const val VIDEO_EQUIPMENT = "video_workout_equipment"
    const val COLLECTION = "video_collection"
    const val COLLECTION_VIDEO = "video_collection_item"

    /**
     * The link tables use composite primary keys, so a video is linked to a piece of equipment, or
     * to a collection, at most once. Their position columns hold the order in which they are
     * shown.
     */
    val CREATE = listOf(
        "CREATE TABLE $VIDEO (id INTEGER PRIMARY KEY, content_type TEXT NOT NULL, title TEXT NOT NULL, thumbnail TEXT, " +
            "duration_seconds INTEGER NOT NULL, intensity TEXT, category_id INTEGER)",
        "CREATE TABLE $CATEGORY (id INTEGER PRIMARY KEY, content_type TEXT NOT NULL, name TEXT NOT NULL)",
        "CREATE TABLE $EQUIPMENT (equipment_key TEXT PRIMARY KEY, name TEXT NOT NULL)",
        "CREATE TABLE $VIDEO_EQUIPMENT (video_id INTEGER NOT NULL, equipment_key TEXT NOT NULL, PRIMARY KEY (video_id, equipment_key))",
        "CREATE TABLE $COLLECTION (id INTEGER PRIMARY KEY, content_type TEXT NOT NULL, title TEXT NOT NULL, position INTEGER NOT NULL)",
        "CREATE TABLE $COLLECTION_VIDEO (collection_id INTEGER NOT NULL, video_id INTEGER NOT NULL, position INTEGER NOT NULL, " +
            "PRIMARY KEY (collection_id, video_id))"
    )
}
