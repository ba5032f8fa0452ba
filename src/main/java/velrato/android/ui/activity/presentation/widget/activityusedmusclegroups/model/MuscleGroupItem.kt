package velrato.android.ui.activity.presentation.widget.activityusedmusclegroups.model

/** A muscle group a training worked: [isPrimary] when an exercise worked it mainly. */
data class MuscleGroupItem(val name: String, val isPrimary: Boolean)
