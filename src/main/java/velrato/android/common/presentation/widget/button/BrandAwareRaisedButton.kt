package velrato.android.common.presentation.widget.button

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import velrato.android.common.domain.branding.PrimaryColor

/** A raised button in the club's brand colour, with white text. */
class BrandAwareRaisedButton(context: Context, attrs: AttributeSet?) : AppCompatButton(context, attrs) {
    init {
        if (!isInEditMode) {
            backgroundTintList = ColorStateList.valueOf(PrimaryColor(context).getColor())
            setTextColor(Color.WHITE)
        }
    }
}
