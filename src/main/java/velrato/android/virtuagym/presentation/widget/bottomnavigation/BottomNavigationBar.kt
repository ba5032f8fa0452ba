package velrato.android.virtuagym.presentation.widget.bottomnavigation

import android.content.Context
import android.util.AttributeSet
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation

/** The home screen's bottom bar of tabs. */
class BottomNavigationBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AHBottomNavigation(context, attrs)
