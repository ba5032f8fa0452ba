package velrato.android.common.extensions

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import velrato.android.virtuagym.pro.base54.R

/** The app's toolbar look on a light screen: dark title and navigation icon. */
fun Toolbar.styleToolbar() {
    val color = ContextCompat.getColor(context, R.color.fg_text_primary)
    setTitleTextColor(color)
    navigationIcon?.setTint(color)
}

/** The shadow under the toolbar that parts it from the content below. */
fun Toolbar.setToolbarShadow() {
    elevation = 4 * resources.displayMetrics.density
}
