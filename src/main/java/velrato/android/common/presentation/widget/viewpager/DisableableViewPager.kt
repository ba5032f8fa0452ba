package velrato.android.common.presentation.widget.viewpager

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

/** The pager of the carousel. */
class DisableableViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs)
