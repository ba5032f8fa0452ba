package velrato.android.common.presentation.progress.detail.model.graph

import velrato.android.common.data.unit.Timestamp

/** The span of days a progress graph shows, from [start] to [end]. */
class TimeFrame(val start: Timestamp, val end: Timestamp)
