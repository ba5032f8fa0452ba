package velrato.android.common.presentation.widget.button

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import com.google.android.material.button.MaterialButton
import velrato.android.common.domain.branding.PrimaryColor

/** A raised button in the club's brand colour, with white text. */
class BrandAwareRaisedButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : MaterialButton(context, attrs) {

    init {
        if (!isInEditMode) {
            backgroundTintList = ColorStateList.valueOf(PrimaryColor(context).getColor())
            setTextColor(Color.WHITE)
        }
    }

    fun enable() {
        isEnabled = true
        alpha = 1f
    }

    fun disable() {
        isEnabled = false
        alpha = DISABLED_ALPHA
    }

    private companion object {
        const val DISABLED_ALPHA = 0.4f
    }
}
