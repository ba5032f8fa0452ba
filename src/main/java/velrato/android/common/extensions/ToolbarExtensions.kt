package velrato.android.common.extensions

import android.graphics.Color
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import velrato.android.virtuagym.pro.base54.R

/** The app's toolbar look on a light screen: dark title and navigation icon. */
fun Toolbar.styleToolbar() {
    val color = ContextCompat.getColor(context, R.color.fg_text_primary)
    setTitleTextColor(color)
    navigationIcon?.setTint(color)
}

/** The toolbar lets the screen show through: no background and no shadow. */
fun Toolbar.makeTransparent() {
    setBackgroundColor(Color.TRANSPARENT)
    elevation = 0f
}
