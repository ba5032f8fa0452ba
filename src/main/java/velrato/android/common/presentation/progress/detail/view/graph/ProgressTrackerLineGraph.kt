/*
 * Draws the given day entries across a time frame. The setters change paints and call invalidate,
 * and showEntries stores the data for onDraw. onDraw maps each entry to a point, joins the points
 * with a line, fills the area under it down to the bottom edge and draws a dot at each point, in
 * that order so the dots lie on top.
 */
package velrato.android.common.presentation.progress.detail.view.graph

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import velrato.android.common.presentation.progress.detail.model.graph.GraphDayEntries
import velrato.android.common.presentation.progress.detail.model.graph.TimeFrame

/** A body metric's values over a time frame: a line through a point per day, filled below. */
class ProgressTrackerLineGraph(context: Context, attrs: AttributeSet) : View(context, attrs) {

    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 3 * resources.displayMetrics.density }
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val pointPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }

    private var entries: GraphDayEntries? = null
    private var timeFrame: TimeFrame? = null
    /**
     * When false, onTouchEvent returns false, so touches go to the parent instead of being handled
     * here.
     */
    private var touchEnabled = true

    /** The entries shown, for what reads the graph. */
    val shownEntries: List<GraphDayEntries.Entry> get() = entries?.entries.orEmpty()

    fun setTouchEnabled(enabled: Boolean) {
        touchEnabled = enabled
    }

    fun setLineColor(color: Int) {
        linePaint.color = color
        invalidate()
    }

    /** The area below the line, in [color] at a quarter of its strength. */
    fun setFillColor(color: Int) {
        fillPaint.color = Color.argb(64, Color.red(color), Color.green(color), Color.blue(color))
        invalidate()
    }

    fun setPointColor(color: Int) {
        pointPaint.color = color
        invalidate()
    }

    fun showEntries(graphEntries: GraphDayEntries, timeFrame: TimeFrame) {
        entries = graphEntries
        this.timeFrame = timeFrame
        invalidate()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean = touchEnabled && super.onTouchEvent(event)

    override fun onDraw(canvas: Canvas) {
        val points = shownEntries
        // Nothing is drawn until showEntries has supplied a time frame and at least one entry.
        val frame = timeFrame ?: return
        if (points.isEmpty()) return
        val radius = 3 * resources.displayMetrics.density
        // The span is at least 1 ms and the value range at least 1, so an empty frame or all-equal
        // values cause no division by zero. Equal values all sit on the lowest line.
        val span = (frame.end.millis - frame.start.millis).coerceAtLeast(1).toFloat()
        val min = points.minOf { it.value }
        val range = (points.maxOf { it.value } - min).takeIf { it > 0f } ?: 1f
        val usableHeight = height - 2 * radius
        // x runs from radius at the frame start to width minus radius at its end, which keeps the
        // dots inside the view. y puts the lowest value at 90% and the highest at 10% of the
        // usable height. With height 100 and radius 3, usable is 94, so min lands at 87.6 and max
        // at 12.4.
        val xy = points.map { entry ->
            val x = radius + (entry.day.millis - frame.start.millis) / span * (width - 2 * radius)
            val y = radius + usableHeight - (entry.value - min) / range * usableHeight * 0.8f - usableHeight * 0.1f
            x to y
        }
        val line = Path().apply { xy.forEachIndexed { i, (x, y) -> if (i == 0) moveTo(x, y) else lineTo(x, y) } }
        // A copy of the line that is closed along the bottom edge, under the last point and then
        // the first.
        val fill = Path(line).apply { lineTo(xy.last().first, height.toFloat()); lineTo(xy.first().first, height.toFloat()); close() }
        canvas.drawPath(fill, fillPaint)
        canvas.drawPath(line, linePaint)
        xy.forEach { (x, y) -> canvas.drawCircle(x, y, radius, pointPaint) }
    }
}
