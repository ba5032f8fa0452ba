/*
 * Tints the check box's button with the primary colour. The tint is set only in init, so it stays
 * as it was read when the view was created.
 */
package velrato.android.common.presentation.widget.checkbox

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatCheckBox
import velrato.android.common.domain.branding.PrimaryColor

/** A check box ticked in the club's brand colour. */
class BrandAwareCheckBox @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatCheckBox(context, attrs) {

    init {
        buttonTintList = ColorStateList.valueOf(PrimaryColor(context).getColor())
    }
}
