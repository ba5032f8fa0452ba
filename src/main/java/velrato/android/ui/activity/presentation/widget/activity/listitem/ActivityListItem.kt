package velrato.android.ui.activity.presentation.widget.activity.listitem

/** An exercise as a row of an activity list: its name, a line below it, and whether it is ticked. */
interface ActivityListItem {
    val title: String
    /**
     * The title is always present. The subtitle may be null, so callers have to handle its
     * absence.
     */
    val subtitle: String?
    val selected: Boolean
}
