package velrato.android.common.presentation.widget.swiperefreshlayout

import android.content.Context
import android.util.AttributeSet
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import velrato.android.common.domain.branding.PrimaryColor

/** Pull to refresh with the spinner in the club's colour. */
class BrandAwareSwipeRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SwipeRefreshLayout(context, attrs) {

    init {
        // Only the spinner is branded; with a single colour it does not cycle.
        setColorSchemeColors(PrimaryColor(context).getColor())
    }
}
