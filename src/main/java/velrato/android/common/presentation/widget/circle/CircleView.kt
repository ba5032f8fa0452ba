/*
 * Draws a filled, anti-aliased circle in the colour given to setFillColor, centred in the view.
 */
package velrato.android.common.presentation.widget.circle

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** A filled dot, e.g. the colour key of a chart's legend. */
class CircleView(context: Context, attrs: AttributeSet) : View(context, attrs) {

    /**
     * Only the two-argument constructor exists, so this view is made by layout inflation.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setFillColor(color: Int) {
        paint.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // The radius is half the shorter side, so a 40×24 px view gets a circle of radius 12 that
        // fits its height.
        canvas.drawCircle(width / 2f, height / 2f, minOf(width, height) / 2f, paint)
    }
}
