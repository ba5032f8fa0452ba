package velrato.android.virtuagym.presentation.screen.schedule.overview.model.item

import velrato.android.common.data.unit.Timestamp
import velrato.android.common.presentation.adapter.ListItem
import velrato.android.virtuagym.domain.model.schedule.ScheduleEvent

/** The header of a day in the week list. */
class ScheduleHeaderItem(val date: Timestamp, val title: String) : ListItem

/** A class under its day's [header] (none in day mode). */
class ScheduleEventItem(val header: ScheduleHeaderItem?, val event: ScheduleEvent) : ListItem

/** A day without classes. */
class ScheduleEmptyItem(val header: ScheduleHeaderItem) : ListItem

/** The end of the week, with a way on to the next one. */
class ScheduleWeekEndItem : ListItem
