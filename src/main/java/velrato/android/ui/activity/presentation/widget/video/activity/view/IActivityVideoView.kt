package velrato.android.ui.activity.presentation.widget.video.activity.view

import velrato.android.activity_core.domain.model.activityinfo.ActivityInfo
import velrato.android.common.presentation.widget.dialog.becomepro.BecomeProController

/** The video area of an activity: shows the exercise and plays it. */
interface IActivityVideoView {

    interface Listener {
        /** The user tapped content that needs PRO. */
        fun onProContentClicked(type: BecomeProController.BecomeProMessageType)
    }

    fun loadActivity(activityInfo: ActivityInfo, autoPlay: Boolean)

    fun setListener(listener: Listener)

    fun pause()

    /**
     * In ActivityVideoView, onResumed runs at once, whether or not playback resumed.
     */
    fun resume(onResumed: () -> Unit)
}
