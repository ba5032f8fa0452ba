package velrato.android.virtuagym.domain.extensions

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.widget.ViewPager2

/** The page Fragment a FragmentStateAdapter shows at [position] (it tags each "f" + item id), null while not created. */
fun ViewPager2.findFragmentAt(fragmentManager: FragmentManager, position: Int): Fragment? =
    adapter?.let { fragmentManager.findFragmentByTag("f" + it.getItemId(position)) }
