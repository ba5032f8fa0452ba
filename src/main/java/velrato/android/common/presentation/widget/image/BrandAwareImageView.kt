package velrato.android.common.presentation.widget.image

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import velrato.android.common.domain.branding.PrimaryColor
import velrato.android.common.injection.CommonInjector
import javax.inject.Inject

/** An icon drawn in the club's brand colour. */
class BrandAwareImageView(context: Context, attrs: AttributeSet) : AppCompatImageView(context, attrs) {

    @Inject
    lateinit var primaryColor: PrimaryColor

    init {
        if (!isInEditMode) {
            CommonInjector.obtain(this).inject(this)
            setColorFilter(primaryColor.getColor())
        }
    }
}
