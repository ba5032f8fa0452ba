package velrato.android.ui.activity.presentation.screen.activity.detail.view

import android.content.Context
import velrato.android.virtuagym.pro.base54.R

/** The gap between the blocks of the activity data collections, in pixels. */
fun Context.calculateDividerSpacing(): Int = resources.getDimensionPixelSize(R.dimen.activity_data_divider_spacing)
