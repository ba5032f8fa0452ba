package velrato.android.common.presentation.widget.fragment.carousel

import android.content.Context
import android.view.animation.Interpolator
import android.widget.Scroller

/** A Scroller whose scrolls always take [durationMs], whatever duration the ViewPager asks for. */
class FixedSpeedScroller(context: Context, interpolator: Interpolator, private val durationMs: Int) :
    Scroller(context, interpolator) {

    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int) {
        // This form would otherwise use Scroller's default duration, so it is sent to durationMs
        // too.
        super.startScroll(startX, startY, dx, dy, durationMs)
    }

    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
        // The requested duration is ignored.
        super.startScroll(startX, startY, dx, dy, durationMs)
    }
}
