/*
 * A Picasso transformation that draws the centre square of the image through a circle. The result
 * is a new square bitmap with clear corners, and the source is recycled.
 */
package velrato.android.virtuagym.presentation.screen.composepost.view

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import com.squareup.picasso.RequestCreator
import com.squareup.picasso.Transformation

/** Shows the image cut to the largest circle in its centre. */
fun RequestCreator.circleCrop(): RequestCreator = transform(CircleCropTransformation)

private object CircleCropTransformation : Transformation {

    override fun transform(source: Bitmap): Bitmap {
        // The circle's diameter is the shorter side.
        val size = minOf(source.width, source.height)
        val circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP).apply {
            setLocalMatrix(android.graphics.Matrix().apply {
                // Moves the centre square to the origin: a 400×300 source gets size 300 and is
                // shifted by -50 horizontally and 0 vertically.
                setTranslate(-(source.width - size) / 2f, -(source.height - size) / 2f)
            })
        }
        Canvas(circle).drawCircle(size / 2f, size / 2f, size / 2f, Paint(Paint.ANTI_ALIAS_FLAG).apply { this.shader = shader })
        // Picasso expects the source to be recycled when a transformation returns a new bitmap.
        source.recycle()
        return circle
    }

    // Picasso uses the key to tell cached results of different transformations apart.
    override fun key(): String = "circle_crop"
}
