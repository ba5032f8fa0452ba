package velrato.android.virtuagym.presentation.screen.schedule.overview.model

import java.io.Serializable

/** A filter the schedule opens with: the class types to show (all when empty). */
class ScheduleFilterModel(val classTypes: List<String> = emptyList()) : Serializable
