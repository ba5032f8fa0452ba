package velrato.android.ui.activity.presentation.screen.activity.detail.view

/** A piece of equipment the exercise needs. */
data class ActivityDetailEquipmentItem(val name: String)
