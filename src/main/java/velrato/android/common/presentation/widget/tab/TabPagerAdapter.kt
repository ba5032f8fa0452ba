/*
 * Keeps title and fragment pairs in one list, so a page and its title always come from the same
 * entry. Only the current page's fragment gets resumed.
 */
package velrato.android.common.presentation.widget.tab

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/** Pages of fragments, each under its title, in the order they are added. */
class TabPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val fragments = mutableListOf<Pair<String, Fragment>>()

    fun addFragment(title: String, fragment: Fragment) {
        fragments.add(title to fragment)
        // Tells the pager that the page count changed.
        notifyDataSetChanged()
    }

    override fun getCount(): Int = fragments.size

    override fun getItem(position: Int): Fragment = fragments[position].second

    override fun getPageTitle(position: Int): CharSequence = fragments[position].first
}
