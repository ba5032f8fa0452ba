/*
 * Base detail screen. onCreate sets the shared layout and a toolbar with a back arrow and sizes
 * the header image to the subclass's ratio. It then calls the subclass hooks to inflate the
 * header, fill the scroll view and add buttons, in that order. The other methods let subclasses
 * set the header image, titles and bottom buttons afterwards.
 */
package velrato.android.virtuagym.presentation.widget.headerimageview

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.Toolbar
import velrato.android.common.extensions.inflate
import velrato.android.common.presentation.image.loader.ImageLoader
import velrato.android.common.presentation.image.loader.ImageQualityPath
import velrato.android.virtuagym.presentation.base.FitnessBaseActivity
import velrato.android.virtuagym.pro.base54.R

/**
 * A detail screen under a header image in the ratio [getImageDimensionRatio] with the title on it:
 * a header the subclass inflates into `header_stub`, its content in `scroll_view` and its buttons at
 * the bottom ([setActionButtonLayout]).
 */
abstract class HeaderImageViewActivity : FitnessBaseActivity() {

    /**
     * Built on first use, so it is never created for a screen that does not load an image.
     */
    val imageLoader: ImageLoader by lazy { ImageLoader(this) }

    abstract fun getImageDimensionRatio(): DimensionRatio
    abstract fun inflateHeader()
    abstract fun initScrollView()
    abstract fun initButtons()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_header_image_view)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        displayBackArrow(toolbar)
        val image = findViewById<ImageView>(R.id.header_image)
        // The width is known only after layout, so the height is set in a posted task, which runs
        // after the three hooks below. For example, a width of 1080 with FOUR_BY_THREE gives
        // 1080*3/4 = 810; integer division drops any fraction.
        image.post {
            val ratio = getImageDimensionRatio()
            image.layoutParams = image.layoutParams.apply { height = image.width * ratio.height / ratio.width }
        }
        inflateHeader()
        initScrollView()
        initButtons()
    }

    fun setActionButtonLayout(@LayoutRes layoutResId: Int) {
        findViewById<FrameLayout>(R.id.action_button_container).inflate(layoutResId, true)
    }

    fun loadHeaderImage(imageId: String, @DrawableRes fallbackResId: Int) {
        // A failed load shows fallbackResId instead.
        imageLoader.load(imageId, ImageQualityPath.IMAGE_ZOOM_THUMB_1280_1280).error(fallbackResId)
            .into(findViewById<ImageView>(R.id.header_image))
    }

    fun setFallbackImageResource(@DrawableRes resId: Int) {
        findViewById<ImageView>(R.id.header_image).setImageResource(resId)
    }

    fun setHeaderTitle(title: String) {
        findViewById<TextView>(R.id.header_title).text = title
    }

    fun setToolbarTitle(title: String) {
        supportActionBar?.title = title
    }

    fun navigateBack() = onBackPressed()
}
