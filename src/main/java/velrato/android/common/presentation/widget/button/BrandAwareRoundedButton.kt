package velrato.android.common.presentation.widget.button

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import velrato.android.common.domain.branding.PrimaryColor

/** A rounded button in the club's brand colour; [buttonText] is the label it was given in the layout. */
class BrandAwareRoundedButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatButton(context, attrs) {

    /**
     * Read once, during construction, from the layout's text. Later setText calls don't change it.
     */
    val buttonText: String = text.toString()

    init {
        isAllCaps = false
        // The brand tint is applied once, when the button is built.
        backgroundTintList = ColorStateList.valueOf(PrimaryColor(context).getColor())
    }
}
