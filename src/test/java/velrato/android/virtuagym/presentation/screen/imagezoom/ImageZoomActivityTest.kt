/*
 * Tests the full-screen image viewer against a local JDK HTTP server. The server serves the same
 * 8x8 red PNG for any path and records each request path. pointImageServerHere() must run before
 * start(), because it writes the server's URL into ImageLoader's settings, which is where the
 * viewer's loader builds its request from. Loading finishes away from the main looper, so the
 * tests alternate idling the looper with real sleeps before they check the request paths, the
 * decoded pixel and the progress bar. Native graphics mode lets Bitmap compress and decode produce
 * real pixels.
 */
package velrato.android.virtuagym.presentation.screen.imagezoom

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import velrato.android.common.presentation.image.loader.ImageLoader
import velrato.android.virtuagym.pro.base54.R
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.time.Duration
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageZoomActivityTest {

    /**
     * Synchronized because the server's handler thread appends while the test thread reads.
     */
    private val requests = Collections.synchronizedList(mutableListOf<String>())
    private val picture = pngOf(Color.RED)
    /**
     * Port 0 lets the system pick a free loopback port; each test instance starts its own server
     * when it is constructed.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            requests += exchange.requestURI.path
            // The content length is declared as the PNG's exact size before the body is written.
            exchange.sendResponseHeaders(200, picture.size.toLong())
            exchange.responseBody.use { it.write(picture) }
        }
        start()
    }

    @After
    fun stopServer() = server.stop(0)

    @Test
    fun showsTheImageZoomableOnceLoaded() {
        pointImageServerHere()
        val activity = start(Intent().putExtra("extra_image_id", "pic42"))
        val progress = activity.findViewById<View>(R.id.progress_bar)
        waitUntil { progress.visibility == View.GONE }

        // Exactly one request is made: the settings URL's /images/ path plus the 1280x1280
        // thumbnail path and the id.
        assertEquals(listOf("/images/thumb_1280_1280/pic42"), requests)
        val image = activity.findViewById<ImageView>(R.id.zoom_image)
        val bitmap = (image.drawable as BitmapDrawable).bitmap
        // Pixel (2, 2) lies inside the 8x8 image, so red there shows the served bytes were
        // decoded.
        assertEquals(Color.RED, bitmap.getPixel(2, 2))
        // PhotoViewAttacher switches the view to matrix scaling for pinch-zoom
        assertEquals(ImageView.ScaleType.MATRIX, image.scaleType)
    }

    @Test
    fun withoutImageIdKeepsSpinningAndLoadsNothing() {
        pointImageServerHere()
        val activity = start(Intent())
        // The same idle-and-sleep rhythm as waitUntil, but a fixed ten rounds, since no event
        // marks "nothing happened".
        repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(20) }

        assertTrue(requests.isEmpty())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.progress_bar).visibility)
        assertEquals(null, activity.findViewById<ImageView>(R.id.zoom_image).drawable)
    }

    private fun pointImageServerHere() {
        RuntimeEnvironment.getApplication()
            .getSharedPreferences(ImageLoader.SETTINGS, Context.MODE_PRIVATE).edit()
            .putString(ImageLoader.KEY_IMAGE_SERVER_URL, "http://127.0.0.1:${server.address.port}/images/")
            .commit()
    }

    private fun start(intent: Intent): ImageZoomActivity {
        // Gives the bare intent its component, so it targets the viewer.
        intent.setClassName(RuntimeEnvironment.getApplication(), ImageZoomActivity::class.java.name)
        return Robolectric.buildActivity(ImageZoomActivity::class.java, intent).setup().get()
    }

    private fun waitUntil(condition: () -> Boolean) {
        // The deadline is 10 s of wall time, since the load runs on real threads.
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        // The condition is checked again after the loop, so a timeout fails with the paths
        // requested so far.
        assertTrue("timed out; requests: $requests", condition())
    }

    private fun pngOf(color: Int): ByteArray {
        // An opaque 8x8 ARGB bitmap filled with one colour, compressed to PNG bytes.
        val bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    }
}
