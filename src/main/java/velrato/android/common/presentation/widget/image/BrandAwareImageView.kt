/*
 * Tints the drawable once, at construction, with the colour PrimaryColor gives; in the layout
 * editor the tint is skipped and the image stays untinted.
 */
package velrato.android.common.presentation.widget.image

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import velrato.android.common.domain.branding.PrimaryColor

/** An icon tinted in the club's brand colour. */
class BrandAwareImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {
    init {
        if (!isInEditMode) setColorFilter(PrimaryColor(context).getColor())
    }
}
