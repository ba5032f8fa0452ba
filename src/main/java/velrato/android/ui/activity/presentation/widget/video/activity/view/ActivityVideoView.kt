package velrato.android.ui.activity.presentation.widget.video.activity.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import velrato.android.activity_core.domain.model.activityinfo.ActivityInfo
import velrato.android.common.domain.UserDetails
import velrato.android.common.extensions.gone
import velrato.android.common.extensions.visible
import velrato.android.common.presentation.image.loader.ImageLoader
import velrato.android.common.presentation.image.loader.ImageQualityPath
import velrato.android.common.presentation.widget.dialog.becomepro.BecomeProController
import velrato.android.virtuagym.pro.base54.R

/**
 * Shows the exercise's picture and plays it while resumed; while it does not play, a play button
 * starts it. A PRO-only exercise asks a user without PRO to become PRO when tapped.
 */
class ActivityVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), IActivityVideoView {

    private val image = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
    private val playButton = ImageView(context).apply { setImageResource(android.R.drawable.ic_media_play) }
    private var listener: IActivityVideoView.Listener? = null
    private var activityInfo: ActivityInfo? = null
    /**
     * Once hideControls has run, the play button stays hidden whatever the playing state.
     */
    private var controlsShown = true

    /** What the video shows and whether it plays. */
    val presenter = Presenter()

    /** In the activity player the screen stays on while the video is shown. */
    var isInPlayer: Boolean = false
        set(value) {
            field = value
            keepScreenOn = value
        }

    /** Off where the screen takes the taps on the video itself. */
    var isClickEnabled: Boolean = true

    init {
        addView(image, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(playButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        // The play button clears the stopped state before trying to play.
        playButton.setOnClickListener { presenter.restartVideo() }
        // A tap matters only for a PRO-only exercise and a user without PRO. Before any activity
        // is loaded, a tap does nothing.
        setOnClickListener {
            val definition = activityInfo?.definition ?: return@setOnClickListener
            if (isClickEnabled && definition.isProOnly && !UserDetails(context).isPro()) {
                listener?.onProContentClicked(BecomeProController.BecomeProMessageType.ACTIVITY_VIDEO)
            }
        }
    }

    override fun loadActivity(activityInfo: ActivityInfo, autoPlay: Boolean) {
        // Loading always leaves the video not playing. Only autoPlay starts it.
        presenter.onPrepareActivityInfo(activityInfo)
        if (autoPlay) presenter.restartVideo()
    }

    override fun setListener(listener: IActivityVideoView.Listener) {
        this.listener = listener
    }

    override fun pause() {
        // Pausing does not set isStopped, so resume plays on. After stop, resume leaves it still.
        presenter.isPlaying = false
    }

    /** Plays on, unless the video was stopped. */
    override fun resume(onResumed: () -> Unit) {
        // Plays only when not stopped and the exercise may play: either it is not PRO-only or the
        // user has PRO.
        presenter.isPlaying = !presenter.isStopped && canPlay()
        // Called whether or not the video plays.
        onResumed()
    }

    fun hideControls() {
        controlsShown = false
        playButton.gone()
    }

    /** Back to the empty start: no picture until an activity is loaded again. */
    fun reset() {
        // Only the picture is cleared; the loaded activity and the playing state are kept.
        image.setImageDrawable(null)
    }

    private fun canPlay(): Boolean {
        val definition = activityInfo?.definition ?: return false
        return !definition.isProOnly || UserDetails(context).isPro()
    }

    inner class Presenter {
        var isPlaying: Boolean = false
            set(value) {
                field = value
                // The play button shows only while not playing and while controls are not hidden.
                if (controlsShown && !value) playButton.visible() else playButton.gone()
            }
        var isStopped: Boolean = false

        /** Shows the activity's picture, ready to play. */
        fun onPrepareActivityInfo(activityInfo: ActivityInfo) {
            this@ActivityVideoView.activityInfo = activityInfo
            ImageLoader(context).load(activityInfo.definition.imageUrl, ImageQualityPath.VIDEO_THUMB_640_360)
                .placeholder(R.drawable.ic_activity_default)
                .into(image)
            isPlaying = false
        }

        /** Stops playing until restarted; with [reset] the activity is let go as well. */
        fun stop(reset: Boolean) {
            isPlaying = false
            isStopped = true
            // With the activity gone, canPlay is false, so restartVideo cannot play until an
            // activity is loaded again.
            if (reset) activityInfo = null
        }

        fun restartVideo() {
            isStopped = false
            // The stop is cleared even when this call cannot play, so a later resume may play.
            isPlaying = canPlay()
        }
    }
}
