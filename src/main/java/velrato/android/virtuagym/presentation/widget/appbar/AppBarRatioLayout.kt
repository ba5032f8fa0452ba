/*
 * An AppBarLayout whose height always follows its measured width and the ratio set through
 * setRatio.
 */
package velrato.android.virtuagym.presentation.widget.appbar

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.google.android.material.appbar.AppBarLayout
import velrato.android.virtuagym.presentation.widget.headerimageview.DimensionRatio

/** An app bar as high as its width in the given [DimensionRatio] (by default square). */
class AppBarRatioLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppBarLayout(context, attrs) {

    private var ratio: DimensionRatio = DimensionRatio.ONE_BY_ONE

    fun setRatio(ratio: DimensionRatio) {
        this.ratio = ratio
        // The new ratio only takes effect at the next measure, which this asks for.
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = View.MeasureSpec.getSize(widthMeasureSpec)
        // Integer math: a width of 1080 with a ratio of width 16 and height 9 gives 1080*9/16 =
        // 607, truncated.
        val height = width * ratio.height / ratio.width
        // EXACTLY makes the parent's own height spec count for nothing.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
    }
}
