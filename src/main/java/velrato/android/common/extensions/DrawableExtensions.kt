/*
 * Gives a drawable one tint colour through the platform's setTint.
 */
package velrato.android.common.extensions

import android.graphics.drawable.Drawable

fun Drawable.tintWithColor(color: Int) {
    setTint(color)
}
