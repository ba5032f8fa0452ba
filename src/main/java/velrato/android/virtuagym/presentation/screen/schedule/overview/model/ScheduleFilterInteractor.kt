/*
 * Keeps the schedule's filter state per FilterType: a mutable set of selected values and a sorted
 * list of offered options. preset seeds the selection from an opening filter, and updateOptions
 * rebuilds the options from a week's events. getFilters turns options and selection into bottom
 * sheet items, select replaces a selection from the sheet's result, and filter keeps the matching
 * events. Until updateOptions runs, getFilters gives empty lists.
 */
package velrato.android.virtuagym.presentation.screen.schedule.overview.model

import androidx.annotation.PluralsRes
import androidx.annotation.StringRes
import velrato.android.common.presentation.widget.filterbottomsheet.BottomSheetFilterOptionItem
import velrato.android.virtuagym.domain.model.schedule.ScheduleEvent
import velrato.android.virtuagym.pro.base54.R

/** The schedule's filters: their options (from the classes of the week) and which are selected. */
class ScheduleFilterInteractor @javax.inject.Inject constructor() {

    /**
     * value reads the string an event is matched on for this type, and the options are built from
     * the same string.
     */
    enum class FilterType(@PluralsRes val pluralResId: Int, @StringRes val allResId: Int, @StringRes val titleResId: Int, val value: (ScheduleEvent) -> String) {
        CLASS_TYPE(R.plurals.schedule_filter_class_types, R.string.schedule_filter_all_class_types, R.string.schedule_filter_class_type_title, { it.classType })
    }

    /**
     * One set per type, created once and mutated in place by preset and select.
     */
    private val selected = FilterType.values().associateWith { mutableSetOf<String>() }
    private val options = FilterType.values().associateWith { emptyList<String>() }.toMutableMap()

    fun preset(filter: ScheduleFilterModel?) {
        filter?.let { selected.getValue(FilterType.CLASS_TYPE).addAll(it.classTypes) }
    }

    /** The options are the values the [events] have, and the selected ones besides. */
    fun updateOptions(events: List<ScheduleEvent>) {
        for (type in FilterType.values()) {
            // Adding the selection keeps chosen values offered even when this week has none. For
            // example, events Yoga and Spin with Boxing selected give Boxing, Spin, Yoga.
            options[type] = (events.map(type.value) + selected.getValue(type)).distinct().sorted()
        }
    }

    fun getFilters(): Map<FilterType, List<BottomSheetFilterOptionItem>> =
        FilterType.values().associateWith { type ->
            options.getValue(type).map { BottomSheetFilterOptionItem(it, it, it in selected.getValue(type)) }
        }

    fun select(type: FilterType, items: List<BottomSheetFilterOptionItem>) {
        // Replaces the selection rather than adding to it: the ids of the items marked selected
        // become the whole set, and none selected means the filter is off.
        selected.getValue(type).apply { clear(); addAll(items.filter { it.selected }.map { it.id }) }
    }

    /** The [events] that every filter with a selection lets through. */
    fun filter(events: List<ScheduleEvent>): List<ScheduleEvent> =
        events.filter { event -> FilterType.values().all { selected.getValue(it).isEmpty() || it.value(event) in selected.getValue(it) } }
}
