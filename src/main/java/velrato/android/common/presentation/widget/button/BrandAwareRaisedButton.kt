/*
 * Ties the enabled state to opacity: disable dims the button to 40 percent as it stops taking
 * clicks, and enable restores both.
 */
package velrato.android.common.presentation.widget.button

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.button.MaterialButton

/** A raised button in the club's colour (the theme's primary colour). */
class BrandAwareRaisedButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : MaterialButton(context, attrs) {

    fun enable() {
        isEnabled = true
        alpha = 1f
    }

    fun disable() {
        isEnabled = false
        alpha = DISABLED_ALPHA
    }

    private companion object {
        /**
         * The opacity of a disabled button, on a scale from 0 to 1.
         */
        const val DISABLED_ALPHA = 0.4f
    }
}
