package velrato.android.ui.activity.presentation.widget.video.activity.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import velrato.android.activity_core.domain.model.activityinfo.ActivityInfo
import velrato.android.common.domain.UserDetails
import velrato.android.common.presentation.image.loader.ImageLoader
import velrato.android.common.presentation.image.loader.ImageQualityPath
import velrato.android.common.presentation.widget.dialog.becomepro.BecomeProController
import velrato.android.virtuagym.pro.base54.R

/**
 * Shows the exercise's picture and plays it while resumed. A PRO-only exercise asks a user without
 * PRO to become PRO when tapped.
 */
class ActivityVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), IActivityVideoView {

    private val image = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
    private var listener: IActivityVideoView.Listener? = null
    private var activityInfo: ActivityInfo? = null

    var isPlaying: Boolean = false
        private set

    init {
        addView(image, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        setOnClickListener {
            val definition = activityInfo?.definition ?: return@setOnClickListener
            if (definition.isProOnly && !UserDetails(context).isPro()) {
                listener?.onProContentClicked(BecomeProController.BecomeProMessageType.ACTIVITY_VIDEO)
            }
        }
    }

    override fun loadActivity(activityInfo: ActivityInfo, autoPlay: Boolean) {
        this.activityInfo = activityInfo
        ImageLoader(context).load(activityInfo.definition.imageUrl, ImageQualityPath.VIDEO_THUMB_640_360)
            .placeholder(R.drawable.ic_activity_default)
            .into(image)
        isPlaying = autoPlay && canPlay()
    }

    override fun setListener(listener: IActivityVideoView.Listener) {
        this.listener = listener
    }

    override fun pause() {
        isPlaying = false
    }

    override fun resume(onResumed: () -> Unit) {
        isPlaying = canPlay()
        onResumed()
    }

    private fun canPlay(): Boolean {
        val definition = activityInfo?.definition ?: return false
        return !definition.isProOnly || UserDetails(context).isPro()
    }
}
