/*
 * Starts one Activity in Robolectric from system properties and captures what its screen shows.
 * Settings pairs are written to preferences before the Activity is built, so it can read them
 * during setup. The looper is then pumped for start.wait milliseconds of wall-clock time. After
 * that, the decor view's visible texts are printed and the view is drawn into a PNG.
 */
package velrato.android.start

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import velrato.android.common.presentation.image.loader.ImageLoader
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * The start command (see README): starts the launcher Activity, or the one named by
 * -Dstart.activity, as a device would, prints the texts its screen shows and saves a PNG of it.
 * -Dstart.extras=key=value,... are String extras of the Intent; -Dstart.settings=key=value,... are
 * put into the app's settings first (e.g. image_server_url). Run only when named with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // commit() writes synchronously, so the values are stored before the Activity is built
        // below.
        val settings = app.getSharedPreferences(ImageLoader.SETTINGS, Context.MODE_PRIVATE).edit()
        pairs("start.settings").forEach { (key, value) -> settings.putString(key, value) }
        settings.commit()

        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)
        // A blank start.activity falls back to the launcher. With neither set, the !! throws.
        val name = System.getProperty("start.activity")?.takeIf { it.isNotBlank() } ?: launcher!!.component!!.className
        val intent = Intent(Intent.ACTION_MAIN).setClassName(app, name)
        pairs("start.extras").forEach { (key, value) -> intent.putExtra(key, value) }

        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(name) as Class<Activity>, intent).setup().get()
        // Defaults to 2000 ms. A non-numeric start.wait throws NumberFormatException. Each round
        // advances the looper 50 ms and also sleeps 20 ms, so work on other threads can post back.
        val end = System.currentTimeMillis() + (System.getProperty("start.wait") ?: "2000").toLong()
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }

        val root = activity.window.decorView
        println("== ${activity.javaClass.simpleName}")
        texts(root).forEach { println(it) }
        // Bitmap.createBitmap rejects a zero width or height, so the decor view must have been
        // laid out by now.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The file is named after the Activity's simple class name, so a later run of the same
        // screen overwrites it.
        val out = File("target/screenshots/${activity.javaClass.simpleName}.png").apply { parentFile!!.mkdirs() }
        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot: ${out.absolutePath}")
    }

    /**
     * Splits "a=b,c,d=e=f" into (a,b) and (d,e=f). Entries without '=' are dropped, and only the
     * first '=' separates key from value.
     */
    private fun pairs(property: String): List<Pair<String, String>> =
        (System.getProperty(property) ?: "").split(',').filter { '=' in it }
            .map { it.substringBefore('=').trim() to it.substringAfter('=').trim() }

    /**
     * Walks the tree depth-first in child order. A subtree that is not shown is skipped whole, and
     * blank texts are dropped.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
