/*
 * Sets the text colour once, at construction, to the colour PrimaryColor gives; in the layout
 * editor the colour from the layout stays.
 */
package velrato.android.common.presentation.widget.text

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import velrato.android.common.domain.branding.PrimaryColor

/** A text in the club's brand colour. */
class BrandAwareTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    init {
        if (!isInEditMode) setTextColor(PrimaryColor(context).getColor())
    }
}
