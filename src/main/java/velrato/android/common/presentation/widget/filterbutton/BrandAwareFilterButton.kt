/*
 * Draws a filter chip whose outline, text colour and font follow a selected flag. When selected it
 * uses the injected brand colour and a semi-bold font. When unselected it uses a grey outline, the
 * primary text colour and a regular font. select and deselect change the flag but restyle at once
 * only while the button is visible. onDraw restyles on every draw, so a hidden button picks up its
 * state when it is next drawn.
 */
package velrato.android.common.presentation.widget.filterbutton

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import velrato.android.common.domain.branding.PrimaryColor
import velrato.android.common.extensions.dpToPx
import velrato.android.common.injection.CommonInjector
import velrato.android.virtuagym.pro.base54.R
import javax.inject.Inject

/**
 * A brand aware filter button.
 */
class BrandAwareFilterButton : FrameLayout {

    /**
     * Injected in init, but not in edit mode (layout preview), so it stays unset there.
     */
    @Inject lateinit var primaryColor: PrimaryColor

    /**
     * Changed only through select and deselect, which keep the flag and the drawn style in step.
     */
    var selected = false
        private set

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    init {
        init()
    }

    /**
     * Runs from the init block, so it runs for both constructors; the layout must be inflated
     * before applyStyle or setText look up its views.
     */
    private fun init() {
        inflate(context, R.layout.widget_filter_button, this)
        // A FrameLayout skips onDraw unless told otherwise; the style is applied there.
        setWillNotDraw(false)

        if (!this.isInEditMode) {
            CommonInjector.obtain(this).inject(this)
        }
    }

    private fun applyStyle() {
        if (selected) {
            val brandColor = primaryColor.getColor()
            // The root's background must be a RippleDrawable whose first layer is a
            // GradientDrawable, or the casts fail; the 1 dp stroke is set on that layer.
            val background = findViewById<ConstraintLayout>(R.id.root).background as RippleDrawable
            (background.getDrawable(0) as GradientDrawable).apply {
                setStroke(1.dpToPx(context), brandColor)
            }
            findViewById<TextView>(R.id.title).setTextColor(brandColor)
            findViewById<TextView>(R.id.title).typeface = ResourcesCompat.getFont(context, R.font.sofia_pro_semi_bold)
        } else {
            val greyColor = ContextCompat.getColor(context, R.color.grey_outline)
            val background = findViewById<ConstraintLayout>(R.id.root).background as RippleDrawable
            (background.getDrawable(0) as GradientDrawable).setStroke(1.dpToPx(context), greyColor)

            findViewById<TextView>(R.id.title).setTextColor(ContextCompat.getColor(context, R.color.fg_text_primary))
            findViewById<TextView>(R.id.title).typeface = ResourcesCompat.getFont(context, R.font.sofia_pro_regular)
        }
    }

    fun select() {
        selected = true
        // When the button is not visible, the style is left for the next onDraw to apply.
        if (this.visibility == View.VISIBLE) {
            applyStyle()
        }
    }

    fun deselect() {
        selected = false
        if (this.visibility == View.VISIBLE) {
            applyStyle()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        applyStyle()
    }

    fun setText(text: String) {
        findViewById<TextView>(R.id.title).text = text
    }

    fun setText(@StringRes textResId: Int) {
        findViewById<TextView>(R.id.title).text = resources.getString(textResId)
    }
}
