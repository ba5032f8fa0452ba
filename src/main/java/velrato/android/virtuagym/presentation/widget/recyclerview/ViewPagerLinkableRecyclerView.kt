package velrato.android.virtuagym.presentation.widget.recyclerview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

/**
 * A list linked to a [viewPager] above it: while the list is touched the pager does not take the
 * gesture, so scrolling the list moves the list only and the code decides what the pager shows.
 */
class ViewPagerLinkableRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    var viewPager: ViewPager2? = null

    override fun onTouchEvent(e: MotionEvent): Boolean {
        when (e.actionMasked) {
            // Off from touch-down so the pager cannot take a sideways drag as a page swipe. It is
            // turned back on at lift or cancel; without that the pager would stay unswipeable by
            // hand.
            MotionEvent.ACTION_DOWN -> viewPager?.isUserInputEnabled = false
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> viewPager?.isUserInputEnabled = true
        }
        // The list still scrolls as usual; only the pager's input is switched.
        return super.onTouchEvent(e)
    }
}
