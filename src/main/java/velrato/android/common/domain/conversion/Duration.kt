package velrato.android.common.domain.conversion

import java.io.Serializable

/** A length of time in whole seconds, read as hours, minutes and seconds. */
class Duration(private val totalSeconds: Int) : Serializable {

    /**
     * The parts may exceed their usual range. For example, (0, 90, 0) is 5400 seconds and reads
     * back as 1 h 30 min.
     */
    constructor(hours: Int, minutes: Int, seconds: Int) : this(hours * 3600 + minutes * 60 + seconds)

    val hours: Int
        get() = totalSeconds / 3600

    /**
     * Minutes within the hour. For example, 3725 s reads as 1 h, 2 min, 5 s.
     */
    val minutes: Int
        get() = totalSeconds % 3600 / 60

    val seconds: Int
        get() = totalSeconds % 60

    fun toSeconds(): Int = totalSeconds
}
