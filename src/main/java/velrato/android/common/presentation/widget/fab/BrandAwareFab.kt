/*
 * Sets the button's background tint once, at construction, to the colour AccentColor gives for the
 * view's context; a later change of that colour does not reach an existing button.
 */
package velrato.android.common.presentation.widget.fab

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import com.google.android.material.floatingactionbutton.FloatingActionButton
import velrato.android.common.domain.branding.AccentColor

/** A floating action button in the club's accent colour. */
class BrandAwareFab @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FloatingActionButton(context, attrs) {

    init {
        backgroundTintList = ColorStateList.valueOf(AccentColor(context).getColor())
    }
}
