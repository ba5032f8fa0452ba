package velrato.android.common.domain.branding

import android.content.Context
import velrato.android.virtuagym.pro.base54.R
import javax.inject.Inject

/** The club's accent brand colour. */
class AccentColor @Inject constructor(context: Context) : BrandColor(context, "accent_color", R.color.accent)
