/*
 * Shows one image full screen on a transparent status bar. Its id comes from the intent extra, and
 * the image loader sends the 1280x1280 variant to the retained target, which fills the view and
 * hides the spinner.
 */
package velrato.android.virtuagym.presentation.screen.imagezoom

import android.graphics.Color
import android.os.Bundle
import velrato.android.common.extensions.addStatusBarPadding
import velrato.android.common.extensions.tintWithColor
import velrato.android.common.presentation.base.BaseActivity
import velrato.android.common.presentation.image.loader.ImageLoader
import velrato.android.common.presentation.image.loader.ImageQualityPath
import velrato.android.virtuagym.data.injection.Injector
import velrato.android.virtuagym.pro.base54.R
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_image_zoom.*

class ImageZoomActivity : BaseActivity() {

    // Filled by the Injector call in onCreate, so it must not be read before that call.
    @Inject
    lateinit var imageLoader: ImageLoader

    // Picasso holds a Target only weakly: the screen keeps it until the bitmap arrives.
    private val imageTarget = ImageZoomActivityTarget(this)

    // The transition is set right after super.finish() so the screen slides out to the right.
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.push_in_from_background_right, R.anim.push_out_to_right)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection runs before setContentView and the load below, because the load reads
        // imageLoader.
        Injector.obtain(this).inject(this)

        setContentView(R.layout.activity_image_zoom)

        // Clears the title before the toolbar becomes the action bar, so no text shows beside the
        // back arrow.
        toolbar.title = ""
        setSupportActionBar(toolbar)
        displayBackArrow(toolbar)

        // The status bar is transparent, so the toolbar is padded to stay out from under it.
        toolbar.addStatusBarPadding()

        setSystemUI(BaseActivity.SystemUiDisplayOptions.TRANSPARENT_STATUSBAR_DARK_TRANSPARENT_NAV)

        // If the extra is missing, nothing is loaded and the spinner keeps spinning.
        val imageId = intent.getStringExtra("extra_image_id")
        if (imageId != null) {
            imageLoader.load(imageId, ImageQualityPath.IMAGE_ZOOM_THUMB_1280_1280).into(imageTarget)
        }
        // Tints the spinner white so it shows up on the dark background.
        progress_bar.indeterminateDrawable.tintWithColor(Color.WHITE)
    }

    companion object
}
