package velrato.android.common.extensions

import android.app.Activity

/** The height (px) of the system navigation bar over the screen's bottom; 0 before the window is laid out. */
fun Activity.getBottomNavigationHeight(): Int = window.decorView.rootWindowInsets?.systemWindowInsetBottom ?: 0
