package velrato.android.common.domain.branding

import android.content.Context
import velrato.android.virtuagym.pro.base54.R
import javax.inject.Inject

/** The club's primary brand colour. */
class PrimaryColor @Inject constructor(context: Context) : BrandColor(context, "primary_color", R.color.primary)
