package velrato.android.virtuagym.presentation.widget.calendar

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs the main looper for [millis] in 50 ms steps (the fake clock advances for delayed messages). */
fun idle(millis: Long = 500) = repeat((millis / 50).toInt()) {
    // idleFor also moves the fake clock, so delayed messages fire. Calls under 50 ms run no step,
    // and 120 ms runs two steps (100 ms).
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
}

/** The day cells of the month page the pager shows. */
fun ViewPager2.shownMonth(): GridLayout =
    (getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(currentItem)!!.itemView as GridLayout

/**
 * Picks the first cell whose text is the number.
 */
fun GridLayout.day(number: Int): TextView =
    (0 until childCount).map { getChildAt(it) as TextView }.first { it.text == number.toString() }

/** A finger drags across [view] by [dx] pixels, in small steps. */
fun drag(view: View, dx: Float) {
    val time = SystemClock.uptimeMillis()
    val y = view.height / 2f
    val x = view.width / 2f
    // The down event is at the centre; the moves follow at 10 ms intervals and the up event comes
    // at 200 ms.
    view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
    for (step in 1..10) {
        // Ten equal steps of dx/10 each; the last step ends at x + dx.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE, x + dx * step / 10, y, 0))
    }
    view.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, x + dx, y, 0))
}

fun ViewGroup.children(): List<View> = (0 until childCount).map { getChildAt(it) }
