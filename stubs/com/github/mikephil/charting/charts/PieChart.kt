// Stands in for MPAndroidChart's PieChart (com.github.mikephil.charting), not served by Maven Central:
// draws the data set's slices as a ring, each in its colour, the slice space apart.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.github.mikephil.charting.data.PieData

open class PieChart(context: Context, attrs: AttributeSet) : View(context, attrs) {

    var data: PieData? = null

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val holePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL; color = 0xFFFFFFFF.toInt() }

    /**
     * Unlike MPAndroidChart, which also draws a legend, a description and labels by default, this
     * stub draws only the coloured slices and a white hole.
     */
    override fun onDraw(canvas: Canvas) {
        val dataSet = data?.dataSet ?: return
        val total = dataSet.entries.sumOf { it.value.toDouble() }.toFloat()
        if (total <= 0f) return
        val size = minOf(width, height).toFloat()
        val oval = RectF((width - size) / 2, (height - size) / 2, (width + size) / 2, (height + size) / 2)
        val radius = size / 2
        val gapDegrees = if (radius > 0) Math.toDegrees((dataSet.sliceSpace * resources.displayMetrics.density / radius).toDouble()).toFloat() else 0f
        var start = -90f
        dataSet.entries.forEachIndexed { index, entry ->
            val sweep = entry.value / total * 360f
            paint.color = dataSet.colors.getOrElse(index % maxOf(dataSet.colors.size, 1)) { 0xFF888888.toInt() }
            canvas.drawArc(oval, start + gapDegrees / 2, (sweep - gapDegrees).coerceAtLeast(0f), true, paint)
            start += sweep
        }
        canvas.drawCircle(oval.centerX(), oval.centerY(), radius * HOLE_RADIUS, holePaint)
    }

    private companion object {
        const val HOLE_RADIUS = 0.5f
    }
}
