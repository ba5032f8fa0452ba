package velrato.android.common.extensions

import android.content.Context

/** Height of the on-screen navigation bar, 0 where the device has hardware keys instead. */
fun Context.getSoftNavigationBarHeight(): Int {
    val showsBar = resources.getIdentifier("config_showNavigationBar", "bool", "android")
    // A result of 0 means the system has no such flag; then no bar is assumed.
    if (showsBar == 0 || !resources.getBoolean(showsBar)) return 0
    val height = resources.getIdentifier("navigation_bar_height", "dimen", "android")
    // The dimension can exist with the bar hidden, so it is read only after the flag says the bar
    // shows.
    return if (height > 0) resources.getDimensionPixelSize(height) else 0
}
