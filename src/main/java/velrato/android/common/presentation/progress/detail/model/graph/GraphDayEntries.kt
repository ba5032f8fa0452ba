package velrato.android.common.presentation.progress.detail.model.graph

import velrato.android.common.data.unit.Timestamp

/** The values a progress graph draws: at most one per day, oldest first. */
class GraphDayEntries(val entries: List<Entry>) {
    /**
     * Each entry carries its day, so the graph places it by time rather than by its position in
     * the list.
     */
    class Entry(val day: Timestamp, val value: Float)
}
