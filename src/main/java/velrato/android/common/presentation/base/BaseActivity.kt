package velrato.android.common.presentation.base

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.annotation.ColorRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.view.ViewCompat
import velrato.android.virtuagym.pro.base54.R

/**
 * Base of the app's screens: toolbar navigation and the look of the system bars.
 */
abstract class BaseActivity : AppCompatActivity() {

    /** A title that the screen gave its toolbar in onCreate stays: onPostCreate would put the label back over it. */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        // Read before super.onPostCreate, which would set the activity label back on the toolbar.
        supportActionBar?.title?.let { title = it }
        // Must come after the title is copied above.
        super.onPostCreate(savedInstanceState)
    }

    /** Shows the up arrow in the toolbar (set as support action bar); it closes the screen. */
    fun displayBackArrow(toolbar: Toolbar) {
        // Needs the toolbar already set as support action bar; else nothing shows.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Goes through onBackPressed, so the up arrow closes the screen like the back key.
        toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    /** Shows a close (X) icon in the toolbar (set as support action bar); it closes the screen. */
    fun displayCancel(toolbar: Toolbar) {
        // The up arrow must be on before its icon can be swapped.
        displayBackArrow(toolbar)
        // Replaces only the up icon; the click still closes the screen.
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_clear_black_24dp)
    }

    /** Lays the content behind the status bar and colours the system bars as [options] says. */
    fun setSystemUI(options: SystemUiDisplayOptions) {
        // LAYOUT_STABLE keeps the insets the same as the system bars show and hide.
        var flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        if (options.transparentStatusBar) {
            // Content is drawn under the status bar from here on; addStatusBarPadding keeps it
            // clear.
            flags = flags or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.statusBarColor = Color.TRANSPARENT
        } else if (options.lightStatusBar) {
            window.statusBarColor = Color.WHITE
        }
        if (options.transparentNavigation) {
            // Sets only the colour; the content is not laid out under the navigation bar by this.
            window.navigationBarColor = Color.TRANSPARENT
        }
        if (options.lightStatusBar) {
            // Dark status bar icons take effect only from Android 6 (API 23).
            flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            // Dark icons need a light bar behind them where the content does not show through.
            if (!options.transparentStatusBar) {
                window.statusBarColor = Color.WHITE
            }
        }
        // Replaces all earlier flags, so flags from a previous call are cleared.
        window.decorView.systemUiVisibility = flags
    }

    /**
     * Colours the navigation bar; a light colour gets dark buttons, set through the window of [view].
     */
    fun setNavigationBarColor(@ColorRes colorResId: Int, view: View) {
        val color = ContextCompat.getColor(this, colorResId)
        window.navigationBarColor = color
        // E.g. white has luminance 1.0 and gets dark buttons; a null controller leaves the buttons
        // unchanged.
        ViewCompat.getWindowInsetsController(view)?.isAppearanceLightNavigationBars =
            ColorUtils.calculateLuminance(color) > 0.5
    }

    /** The height of the status bar at the top of the screen, 0 without one. */
    fun getStatusBarHeight(): Int {
        // getIdentifier returns 0 when the system has no such dimension.
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) resources.getDimensionPixelSize(id) else 0
    }

    /** [lightStatusBar]: dark status bar icons for a light background. */
    enum class SystemUiDisplayOptions(
        val transparentStatusBar: Boolean,
        val lightStatusBar: Boolean,
        val transparentNavigation: Boolean
    ) {
        /**
         * Arguments in order: transparent status bar, light status bar, transparent navigation
         * bar.
         */
        TRANSPARENT_STATUSBAR_DARK_TRANSPARENT_NAV(true, false, true),
        WHITE_STATUSBAR_REGULAR_NAV(false, true, false),
        WHITE_STATUSBAR_LIGHT_TRANSPARENT_NAV(false, true, true),
        TRANSPARENT_STATUSBAR_LIGHT_TRANSPARENT_NAV(true, true, true)
    }
}
