/*
 * Turns the bar into an endless spinner and, outside the layout editor, tints it once, at
 * construction, with the colour PrimaryColor gives for the context.
 */
package velrato.android.common.presentation.widget.loader

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.ProgressBar
import velrato.android.common.domain.branding.PrimaryColor

/** A spinning loader in the club's brand colour. */
class BrandAwareLoader(context: Context, attrs: AttributeSet?) : ProgressBar(context, attrs) {
    init {
        isIndeterminate = true
        if (!isInEditMode) indeterminateTintList = ColorStateList.valueOf(PrimaryColor(context).getColor())
    }
}
