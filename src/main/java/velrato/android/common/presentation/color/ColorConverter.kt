package velrato.android.common.presentation.color

import android.graphics.Color

/**
 * Example: alphaPercent 50 gives alpha 127, since the integer division rounds down.
 */
object ColorConverter {

    /** [color] with its opacity set to [alphaPercent] (0..100). */
    @JvmStatic
    fun getTransparentColor(color: Int, alphaPercent: Int): Int =
        Color.argb(255 * alphaPercent / 100, Color.red(color), Color.green(color), Color.blue(color))
}
