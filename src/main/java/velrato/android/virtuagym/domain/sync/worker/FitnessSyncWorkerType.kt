package velrato.android.virtuagym.domain.sync.worker

/** The kinds of sync with the server the app runs; [type] names the sync's work. */
enum class FitnessSyncWorkerType(val type: String) {
    /**
     * Each kind has its own string; two kinds with the same [type] would name the same work.
     */
    FROM_BACKGROUND_SYNC("from_background_sync"),
    ACTIVITY_DIRTY_SYNC("activity_dirty_sync"),
    CHALLENGE_UPDATE_SYNC("challenge_update_sync")
}
