package velrato.android.common.extensions

import android.graphics.Color
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import velrato.android.common.domain.branding.PrimaryColor
import velrato.android.virtuagym.pro.base54.R

/** The app's toolbar look on a light screen: dark title and navigation icon. */
fun Toolbar.styleToolbar() {
    // A colour resource, so the colour follows the theme's light or dark values.
    val color = ContextCompat.getColor(context, R.color.fg_text_primary)
    setTitleTextColor(color)
    // Null when no navigation icon is set; the overflow icon keeps its own colour.
    navigationIcon?.setTint(color)
}

/** The toolbar in the club's brand colour with white title and icons, for screens drawn under a transparent bar. */
fun Toolbar.shiftToBrandColorInTransparentMode() {
    setBackgroundColor(PrimaryColor(context).getColor())
    // White text is always used here, whatever the brand colour.
    setTitleTextColor(Color.WHITE)
    navigationIcon?.setTint(Color.WHITE)
}

/** The shadow under the toolbar that parts it from the content below. */
fun Toolbar.setToolbarShadow() {
    // 4 dp in pixels, e.g. 12 px at density 3.
    elevation = 4 * resources.displayMetrics.density
}

/** The toolbar lets the screen show through: no background and no shadow. */
fun Toolbar.makeTransparent() {
    // Transparent, not null, so applyBottomPaddingWhenToolbarIsTransparent still sees it as
    // transparent.
    setBackgroundColor(Color.TRANSPARENT)
    elevation = 0f
}
