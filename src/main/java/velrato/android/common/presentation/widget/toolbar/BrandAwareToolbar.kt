package velrato.android.common.presentation.widget.toolbar

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.Toolbar
import velrato.android.common.extensions.styleToolbar

/** The app's toolbar, styled for a light screen. */
class BrandAwareToolbar(context: Context, attrs: AttributeSet?) : Toolbar(context, attrs) {
    init {
        styleToolbar()
    }
}
