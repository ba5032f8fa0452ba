package velrato.android.common.domain.branding

import android.content.Context
import androidx.core.content.ContextCompat
import velrato.android.virtuagym.pro.base54.R
import javax.inject.Inject

/** The brand's accent colour, for highlights such as focused inputs and the add-set outline. */
class AccentColor @Inject constructor(private val context: Context) {

    /**
     * Always the resource colour. Unlike the primary colours, no club setting overrides it.
     */
    fun getColor(): Int = ContextCompat.getColor(context, R.color.accent)
}
