package velrato.android.ui.activity.presentation.widget.activityusedmusclegroups.model

import velrato.android.activity_core.domain.model.activitydefinition.ActivityDefinition

/** A muscle group a training worked: [isPrimary] when an exercise worked it mainly. */
data class MuscleGroupItem(val name: String, val isPrimary: Boolean) {

    companion object {
        /** The exercise's muscle groups, from its comma-separated primary and secondary names. */
        fun fromDefinition(definition: ActivityDefinition): List<MuscleGroupItem> =
            items(definition.primaryMuscles, true) + items(definition.secondaryMuscles, false)

        /**
         * Null or blank input gives no items. For example, "Chest, ,Biceps" gives Chest and
         * Biceps: each piece is trimmed and empty ones are dropped. Primary groups come before
         * secondary ones. A name in both lists yields two items.
         */
        private fun items(names: String?, isPrimary: Boolean): List<MuscleGroupItem> =
            names.orEmpty().split(",").map { it.trim() }.filter { it.isNotEmpty() }.map { MuscleGroupItem(it, isPrimary) }
    }
}
