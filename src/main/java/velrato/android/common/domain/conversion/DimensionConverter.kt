package velrato.android.common.domain.conversion

import android.content.Context
import javax.inject.Inject
import kotlin.math.roundToInt

/** Converts density-independent pixels to pixels of the current screen. */
class DimensionConverter @Inject constructor(private val context: Context) {

    /**
     * Rounds to the nearest pixel. For example, 10.5 dp at density 2 gives 21 px.
     */
    fun dpToPx(dp: Float): Int = (dp * context.resources.displayMetrics.density).roundToInt()
}
