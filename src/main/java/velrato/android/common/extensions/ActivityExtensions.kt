package velrato.android.common.extensions

import android.app.Activity
import android.graphics.Color
import androidx.appcompat.widget.Toolbar

/** The height of the navigation bar at the bottom of the screen, 0 without one. */
fun Activity.getNavigationBarHeight(): Int {
    // getIdentifier returns 0 when the system has no such dimension.
    val id = resources.getIdentifier("navigation_bar_height", "dimen", "android")
    return if (id > 0) resources.getDimensionPixelSize(id) else 0
}

/** Dark title and icons, for a toolbar on a light background. */
fun Toolbar.changeToolbarColorsToDarkMode() {
    setTitleTextColor(Color.BLACK)
    // Null when no icon is set, and then nothing is tinted.
    navigationIcon?.setTint(Color.BLACK)
    overflowIcon?.setTint(Color.BLACK)
}
