package velrato.android.common.presentation.widget.image

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/** An image clipped to a circle (an oval in a view that is not square), as profile pictures are shown. */
class RoundedImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    private val clip = Path()

    override fun onDraw(canvas: Canvas) {
        // Rebuilt on every draw so the oval follows the current width and height.
        clip.reset()
        clip.addOval(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
        // The clip is set before super draws the image, so nothing outside the oval is painted.
        canvas.clipPath(clip)
        super.onDraw(canvas)
    }
}
