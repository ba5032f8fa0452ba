package velrato.android.activity_core.domain.model.activityeditabledata

import java.io.Serializable

/** The intervals of a cardio activity done as interval training; none when done in one go. */
class ActivityIntervals(val mainInterval: ActivityInterval? = null) : Serializable

/** One interval: work for [durationSeconds]. */
class ActivityInterval(val durationSeconds: Int) : Serializable
