package velrato.android.common.domain.conversion

import javax.inject.Inject

/** Formats lengths of time for display. */
class DurationFormatter @Inject constructor() {

    enum class DurationFormat {
        /** The largest units only, e.g. "45s", "12m 30s", "1h 5m". */
        VERY_SHORT
    }

    fun formatDuration(seconds: Int, format: DurationFormat): String {
        val duration = Duration(seconds)
        return when (format) {
            DurationFormat.VERY_SHORT -> when {
                // Seconds are dropped once there are hours, so 3725 s shows "1h 2m".
                duration.hours > 0 -> "${duration.hours}h ${duration.minutes}m"
                // Whole minutes leave out "0s", so 120 s shows "2m".
                duration.minutes > 0 -> if (duration.seconds > 0) "${duration.minutes}m ${duration.seconds}s" else "${duration.minutes}m"
                else -> "${duration.seconds}s"
            }
        }
    }
}
