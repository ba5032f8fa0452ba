/*
 * Draws falling, spinning confetti: start scatters PIECES random pieces across the current width
 * and up to half a height above the top, then a three-second animator moves progress from 0 to 1
 * and invalidates each frame, and onDraw places every piece from progress alone. Once progress
 * reaches 1 nothing is drawn.
 */
package velrato.android.virtuagym.presentation.screen.training.summary.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import kotlin.random.Random

/** Confetti falling over the whole view once [start] is called. */
class ConfettiView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private class Piece(val x: Float, val startY: Float, val speed: Float, val color: Int, val spin: Float)

    private var pieces: List<Piece> = emptyList()
    private var progress = 0f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val size = resources.displayMetrics.density * 8

    /**
     * Uses width and height at the time of the call, so the view must already be laid out; with
     * width 0 every piece starts at x 0.
     */
    fun start() {
        pieces = List(PIECES) {
            Piece(
                Random.nextFloat() * width,
                -Random.nextFloat() * height / 2,
                0.8f + Random.nextFloat(),
                COLORS[it % COLORS.size],
                Random.nextFloat() * 720
            )
        }
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = DURATION
            addUpdateListener {
                progress = it.animatedValue as Float
                invalidate()
            }
        }.start()
    }

    override fun onDraw(canvas: Canvas) {
        if (progress >= 1f) return
        for (piece in pieces) {
            // Falls by speed times 1.5 heights over the run, e.g. height 1000, speed 1 and
            // progress 0.5 put a piece 750 px below its start.
            val y = piece.startY + progress * piece.speed * height * 1.5f
            paint.color = piece.color
            canvas.save()
            canvas.rotate(piece.spin * progress, piece.x, y)
            canvas.drawRect(piece.x, y, piece.x + size, y + size / 2, paint)
            canvas.restore()
        }
    }

    private companion object {
        const val PIECES = 80
        const val DURATION = 3000L
        val COLORS = intArrayOf(Color.rgb(229, 57, 53), Color.rgb(30, 136, 229), Color.rgb(67, 160, 71), Color.rgb(253, 216, 53), Color.rgb(142, 36, 170))
    }
}
