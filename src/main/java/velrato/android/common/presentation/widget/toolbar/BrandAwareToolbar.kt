package velrato.android.common.presentation.widget.toolbar

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.Toolbar
import velrato.android.common.domain.branding.PrimaryColor

/** A toolbar whose title is in the club's brand colour. */
class BrandAwareToolbar(context: Context, attrs: AttributeSet?) : Toolbar(context, attrs) {
    init {
        // Only the title is coloured, and not in the layout editor preview.
        if (!isInEditMode) setTitleTextColor(PrimaryColor(context).getColor())
    }
}
