/*
 * Checks how BottomMenu lays out a three-item menu and which taps reach its listener. The menu
 * holds Edit with an icon, a hidden Share and a disabled Delete. The menu is hosted in a
 * Robolectric activity and populated once at construction. Each test checks the resulting cells
 * inside the item container or the titles recorded by the click listener.
 */
package velrato.android.common.presentation.widget

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import velrato.android.common.presentation.widget.menu.BottomMenu
import velrato.android.virtuagym.pro.base54.R

@RunWith(RobolectricTestRunner::class)
class BottomMenuTest {

    /**
     * The activity is fully set up (created, started, resumed), so the menu attached to it can lay
     * out and receive touches.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val clicked = mutableListOf<CharSequence>()

    /** Hosted as a layout hosts it: the item container and the title are its children. */
    private val bottomMenu = BottomMenu(activity, Robolectric.buildAttributeSet().build()).apply {
        addView(TextView(activity).apply { id = R.id.menu_title })
        addView(LinearLayout(activity).apply { id = R.id.menu_item_container })
        activity.setContentView(this)
        // PopupMenu is used only as a source of a real Menu to fill.
        menu = PopupMenu(activity, this).menu.apply {
            add("Edit").icon = ColorDrawable(0xFF2196F3.toInt())
            add("Share").isVisible = false
            add("Delete").isEnabled = false
        }
        listener = object : BottomMenu.OnMenuItemClickedListener {
            override fun onMenuItemClicked(item: MenuItem) {
                // Records titles in tap order, so the assertion also shows how many taps got
                // through.
                clicked += item.title!!
            }
        }
        // The menu is populated here, and the first test populates it again; its two-child
        // assertion shows that repeating populateItems does not add cells twice.
        populateItems()
    }
    private val container = bottomMenu.findViewById<LinearLayout>(R.id.menu_item_container)

    @Test
    fun showsTheVisibleItemsAsEqualCellsWithDisabledOnesDimmed() {
        bottomMenu.populateItems()
        bottomMenu.setTitle("Training")

        assertEquals(2, container.childCount)
        // A weight sum of 2 means one unit of weight per visible cell; the hidden Share gets no
        // cell.
        assertEquals(2f, container.weightSum)
        assertEquals(listOf("Edit", "Delete"), (0..1).map { container.getChildAt(it).findViewById<TextView>(R.id.label).text.toString() })
        assertEquals(1f, container.getChildAt(0).alpha)
        // The disabled Delete is still shown, but at half opacity.
        assertEquals(0.5f, container.getChildAt(1).alpha)
        assertEquals("Training", bottomMenu.findViewById<TextView>(R.id.menu_title).text.toString())
    }

    @Test
    fun reportsTapsOnEnabledItemsOnly() {
        // The disabled Delete is tapped before the enabled Edit, so only "Edit" is recorded.
        tap(container.getChildAt(1).findViewById(R.id.item_clickable))
        tap(container.getChildAt(0).findViewById(R.id.item_clickable))

        assertEquals(listOf<CharSequence>("Edit"), clicked)
    }

    private fun tap(view: View) {
        // A down and an up 10 ms apart at (1, 1), inside the view. The looper is then idled
        // because a View delivers its click in a posted message after ACTION_UP.
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, 1f, 1f, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }
}
