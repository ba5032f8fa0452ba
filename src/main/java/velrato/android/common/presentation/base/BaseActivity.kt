package velrato.android.common.presentation.base

import android.graphics.Color
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

/**
 * Base of the app's screens: toolbar navigation and the look of the system bars.
 */
abstract class BaseActivity : AppCompatActivity() {

    /** Shows the up arrow in the toolbar (set as support action bar); it closes the screen. */
    fun displayBackArrow(toolbar: Toolbar) {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    /** Lays the content behind the status bar and colours the system bars as [options] says. */
    fun setSystemUI(options: SystemUiDisplayOptions) {
        var flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        if (options.transparentStatusBar) {
            flags = flags or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.statusBarColor = Color.TRANSPARENT
        }
        if (options.transparentNavigation) {
            window.navigationBarColor = Color.TRANSPARENT
        }
        if (options.lightStatusBar) {
            flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        window.decorView.systemUiVisibility = flags
    }

    /** [lightStatusBar]: dark status bar icons for a light background. */
    enum class SystemUiDisplayOptions(
        val transparentStatusBar: Boolean,
        val lightStatusBar: Boolean,
        val transparentNavigation: Boolean
    ) {
        TRANSPARENT_STATUSBAR_DARK_TRANSPARENT_NAV(true, false, true)
    }
}
