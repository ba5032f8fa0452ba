/*
 * A placeholder panel with an optional image, a text line and an optional action button. It
 * inflates widget_no_content into itself and starts hidden. Callers fill it through the setContent
 * methods, where a null resource or string hides the matching child so old content does not stay
 * on screen. Nothing here shows the view again after init, so the caller must change its
 * visibility. primaryColor is injected only outside the layout editor, and tintImage depends on
 * it.
 */
package velrato.android.common.presentation.widget.nocontent

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import velrato.android.common.domain.branding.PrimaryColor
import velrato.android.common.extensions.gone
import velrato.android.common.extensions.onClick
import velrato.android.common.extensions.visible
import velrato.android.common.injection.CommonInjector
import velrato.android.virtuagym.pro.base54.R

import javax.inject.Inject

import kotlinx.android.synthetic.main.widget_no_content.view.*

class NoContentView(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {

    // Stays uninitialized in edit mode, so calling tintImage there would throw.
    @Inject
    lateinit var primaryColor: PrimaryColor

    init {
        inflate(context, R.layout.widget_no_content, this)
        this.visibility = View.GONE

        if (!isInEditMode()) {
            CommonInjector.obtain(this).inject(this)
        }
    }

    private fun setImageView(@DrawableRes resId: Int?) {
        if (resId != null) {
            image.visible()
            image.setImageResource(resId)
        } else {
            image.gone()
        }
    }

    // Kotlin picks this overload or the String? one by the argument's static type, so a plain null
    // literal would not compile here.
    private fun setTextView(@StringRes resId: Int?) {
        if (resId != null) {
            text.visible()
            text.setText(resId)
        } else {
            text.gone()
        }
    }

    private fun setTextView(text: String?) {
        if (text != null) {
            this.text.visible()
            this.text.text = text
        } else {
            this.text.gone()
        }
    }

    fun tintImage() {
        image.setColorFilter(primaryColor.getColor())
    }

    /**
     * Sets the icon and text to display
     *
     * @param iconResId The resource id of the icon resource
     * @param textResId The resource id of the text resource
     */
    fun setContentRes(@DrawableRes iconResId: Int?, @StringRes textResId: Int?) {
        setImageView(iconResId)
        setTextView(textResId)
    }

    fun setContentText(@DrawableRes iconResId: Int?, contentText: String?) {
        setImageView(iconResId)
        setTextView(contentText)
    }

    fun setContentWithAction(@DrawableRes iconResId: Int?, contentText: String?, actionText: String?, action: () -> Unit) {
        setImageView(iconResId)
        setTextView(contentText)

        // An empty string is treated like null, so the button and its label are hidden.
        if (actionText != null && actionText.isNotEmpty()) {
            no_content_button.visible()
            no_content_button_text.visible()
            no_content_button_text.text = actionText

            no_content_button.onClick { action() }
        } else {
            no_content_button.gone()
            no_content_button_text.gone()
        }
    }

    // LayoutParams sizes are in pixels. Note the order is height, then width. Assigning the params
    // back asks the view to lay itself out again.
    fun setImageSize(height: Int, width: Int) {
        val params = image.layoutParams
        params.height = height
        params.width = width
        image.layoutParams = params
    }

    // Neither setText overload changes visibility, so if an earlier null content hid the text, it
    // stays hidden.
    fun setText(resId: Int) {
        text.setText(resId)
    }

    fun setText(newText: String) {
        text.text = newText
    }
}
