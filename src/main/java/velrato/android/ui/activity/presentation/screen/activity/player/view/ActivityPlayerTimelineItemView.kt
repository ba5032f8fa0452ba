package velrato.android.ui.activity.presentation.screen.activity.player.view

import android.content.Context
import android.view.View
import velrato.android.activity_core.domain.model.activityinfo.ActivityInfo

/** One activity's mark on the player's timeline; a tap on it selects the activity. */
class ActivityPlayerTimelineItemView(
    context: Context,
    private val listener: ActivityPlayerTimelineView.ItemListener
) : View(context) {

    var activityInfo: ActivityInfo? = null

    init {
        // A tap before activityInfo is set does nothing. The listener gets the info as it stands
        // at tap time.
        setOnClickListener { activityInfo?.let { listener.onItemClicked(it) } }
    }
}
