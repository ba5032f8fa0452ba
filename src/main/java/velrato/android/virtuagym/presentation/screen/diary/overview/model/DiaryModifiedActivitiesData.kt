package velrato.android.virtuagym.presentation.screen.diary.overview.model

import velrato.android.common.data.unit.Timestamp
import java.io.Serializable

/** Tells the calendar that a screen changed the diary on [timestamp]'s day. */
class DiaryModifiedActivitiesData(val timestamp: Timestamp) : Serializable
