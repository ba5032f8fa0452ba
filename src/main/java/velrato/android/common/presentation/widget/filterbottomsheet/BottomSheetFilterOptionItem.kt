package velrato.android.common.presentation.widget.filterbottomsheet

import java.io.Serializable

/** An option of a filter sheet. */
open class BottomSheetFilterOptionItem(val id: String, val title: String, var selected: Boolean = false) : Serializable

/** A duration option; [durationOption] null stands for any duration. */
class BottomSheetDurationFilterOptionItem(id: String, title: String, val durationOption: DurationRange?, selected: Boolean = false) :
    BottomSheetFilterOptionItem(id, title, selected)

/** Durations from [minSeconds] (inclusive) up to [maxSeconds] (exclusive); null: no limit on that side. */
data class DurationRange(val minSeconds: Int?, val maxSeconds: Int?) : Serializable
