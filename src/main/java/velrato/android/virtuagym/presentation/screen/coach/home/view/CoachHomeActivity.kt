/*
 * Runs a coach home screen where a bottom navigation bar drives a pager of fragments that cannot
 * be swiped. The presenter decides the items and the current tab, and calls back through the View
 * methods implemented here. onCreate injects dependencies, builds the pager, styles the bar,
 * clears leftover fragments and only then hands control to the presenter through initView. Tab
 * taps go through onTabSelected, which informs the presenter and notifies the old and new items.
 * Back presses go through finish, and activity results are passed on to library fragments or to
 * the presenter.
 */
package velrato.android.virtuagym.presentation.screen.coach.home.view

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import velrato.android.common.domain.branding.PrimaryColor
import velrato.android.common.domain.sync.worker.SyncWorkerManager
import velrato.android.common.extensions.addNavigationBarPadding
import velrato.android.common.presentation.base.BaseActivity
import velrato.android.common.presentation.widget.fab.BrandAwareFabMenu
import velrato.android.features.vod.presentation.screen.detail.view.VideoWorkoutDetailActivity
import velrato.android.virtuagym.data.injection.Injector
import velrato.android.virtuagym.domain.sync.worker.FitnessSyncWorkerType
import velrato.android.virtuagym.presentation.base.FitnessBaseActivity
import velrato.android.virtuagym.presentation.screen.coach.home.clients.view.CoachHomeClientListFragment
import velrato.android.virtuagym.presentation.screen.coach.home.library.view.CoachHomeLibraryFragment
import velrato.android.virtuagym.presentation.widget.bottomnavigation.model.BottomNavigationItem
import velrato.android.virtuagym.pro.base54.R
import kotlinx.android.synthetic.main.activity_coach_home.*
import javax.inject.Inject
import kotlin.math.min

class CoachHomeActivity : FitnessBaseActivity(), CoachHomeNavigationPresenter.View, AHBottomNavigation.OnTabSelectedListener {

    /**
     * Injected in onCreate. onTabSelected checks isInitialized before using it, because the bar
     * can report a selection before injection has run.
     */
    @Inject lateinit var presenter: CoachHomeNavigationPresenter
    @Inject lateinit var primaryColor: PrimaryColor
    @Inject lateinit var syncWorkerManager: SyncWorkerManager

    /**
     * Empty until setNavigationItems runs. The adapter's count and every first-tab lookup read
     * this list, so refreshClients and isFabMenuOpen return early while it is empty.
     */
    private var navItems = listOf<BottomNavigationItem>()

    private lateinit var homeAdapter: HomeAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_coach_home)

        Injector.obtain(this).inject(this)

        setSystemUI(BaseActivity.SystemUiDisplayOptions.WHITE_STATUSBAR_REGULAR_NAV)
        val rootView = findViewById<ConstraintLayout>(R.id.root_view)
        setNavigationBarColor(R.color.white, rootView)
        window.navigationBarColor = ContextCompat.getColor(this, R.color.white)

        setupPager()

        val layout = findViewById<LinearLayout>(R.id.bottom_navigation_holder)
        layout.addNavigationBarPadding()
        bottom_navigation.setForceTint(true)
        bottom_navigation.setBehaviorTranslationEnabled(false)
        bottom_navigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW)
        bottom_navigation.setDefaultBackgroundColor(Color.TRANSPARENT)
        bottom_navigation.setAccentColor(primaryColor.getColor())
        bottom_navigation.setOnTabSelectedListener(this)

        // Fragments that the FragmentManager restored after recreation are removed before
        // initView. Otherwise HomeAdapter.getItem would return them by index instead of the
        // presenter's items.
        removeAllFragments()
        presenter.initView(this)
    }

    // Back handling: close the fab menu first, then leave from the first tab, otherwise go back to the first tab.
    override fun finish() {
        // Each branch goes through presenter.view. closeActivity calls super.finish, so leaving
        // does not re-enter this override.
        if (presenter.view.isFabMenuOpen()) {
            presenter.view.closeFabMenu()
        } else if (presenter.view.isFirstTabSelected()) {
            presenter.view.closeActivity()
        } else {
            presenter.view.selectFirstTabAnimated()
        }
    }

    fun removeAllFragments() {
        for (fragment in supportFragmentManager.fragments) {
            // Each removal is committed synchronously, so no old fragment is still attached when
            // the pager is rebuilt.
            supportFragmentManager.beginTransaction()
                    .remove(fragment)
                    .commitNow()
        }
    }

    private fun setupPager() {
        homeAdapter = HomeAdapter(supportFragmentManager)
        pager.adapter = homeAdapter
        // The pager keeps pages within five positions of the current one alive, and swiping is
        // turned off, so only setCurrentItem calls change the page.
        pager.offscreenPageLimit = 5
        pager.setPagingEnabled(false)
    }

    /**
     * Clears the fragments and installs a new adapter, so every page is requested again from
     * navItems.
     */
    override fun resetTabs() {
        removeAllFragments()
        setupPager()
    }

    override fun onResume() {
        super.onResume()
        // Each resume enqueues a one-time background sync before the presenter is told.
        syncWorkerManager.createAndEnqueueOneTimeWork(FitnessSyncWorkerType.FROM_BACKGROUND_SYNC.type)
        presenter.onViewResumed()
    }

    override fun refreshClients() {
        // The cast to the client list type is nullable, but a first item of another type would
        // still fail the cast.
        if (navItems.isEmpty()) {
            return
        }

        (navItems[0].fragment as CoachHomeClientListFragment?)?.refreshClients()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only OK results that carry data reach the library fragments. Code 36 reads a Config
        // extra and reports how many users were selected, and code 31 is forwarded unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {
            navItems.forEach { bottomNavigationItem ->
                (bottomNavigationItem.fragment as? CoachHomeLibraryFragment)?.let {
                    when (requestCode) {
                        36 -> {
                            val config =
                                    data.getSerializableExtra("extra_flow_data") as VideoWorkoutDetailActivity.Config
                            it.getLibraryListPresenter().showAssignedUsersToast(config.selectedUsers.size)
                        }
                        31 -> {
                            it.getLibraryListPresenter().onActivityBrowserResult(resultCode, data)
                        }
                    }
                }
            }
        }
        // The contact pick is checked separately from resultCode and runs only when the intent
        // carries a URI.
        if (requestCode == REQUEST_CODE_CONTACT_PICKED && data?.data != null) {
            data.data?.let { presenter.onContactPicked(it) }
        }
    }

    override fun onTabSelected(tabIndex: Int, wasSelected: Boolean): Boolean {
        if (::presenter.isInitialized) {
            presenter.let {
                // The tab shown so far; setTabId moves the bar to the new one.
                val oldTabId = bottom_navigation.getCurrentItem()
                // Clamps to the bar's last index, for example tabIndex 7 with 4 items gives 3.
                val tabId = Math.min(tabIndex, bottom_navigation.getItemsCount() - 1)
                it.setTabId(tabId)
                if (it.navigationItems.isNotEmpty()) {
                    // The presenter's list can differ in size from the bar, so both indices are
                    // clamped again, for example oldTabId 4 with 3 items reads item 2.
                    val oldTabIndex = Math.min(oldTabId, (it.navigationItems.size) - 1)
                    val newTabIndex = Math.min(tabId, (it.navigationItems.size) - 1)
                    val oldItem = it.navigationItems[oldTabIndex]
                    val newItem = it.navigationItems[newTabIndex]
                    // A repeated tap only sends a reselect event. A real change deselects the old
                    // item, selects the new one and ends the new item's action mode.
                    if (wasSelected) {
                        oldItem.navItemView?.onNavItemReselected(oldTabIndex)
                    } else {
                        oldItem.navItemView?.onTabDeselected()
                        newItem.navItemView?.onTabSelected()
                        newItem.clearActionMode()
                    }
                }
            }
        }
        // Returning true lets the bar accept every selection.
        return true
    }

    override fun selectFirstTabAnimated() {
        bottom_navigation.setCurrentItem(0, true)
    }

    /**
     * Clearing first stops repeated calls from appending duplicates, and navItems is updated so
     * the adapter's count follows the new list.
     */
    override fun setNavigationItems(items: List<BottomNavigationItem>) {
        bottom_navigation.removeAllItems()
        navItems = items
        bottom_navigation.addItems(items)
    }

    override fun closeActivity() {
        super.finish()
    }

    override fun selectFirstTabNoAnim() {
        pager.setCurrentItem(0, false)
        bottom_navigation.setCurrentItem(0, false)
    }

    /**
     * The pager and the bar are moved together without animation so they show the same tab.
     */
    override fun setCurrentTab(tabId: Int) {
        pager.setCurrentItem(tabId, false)
        bottom_navigation.setCurrentItem(tabId, false)
    }

    override fun isFirstTabSelected(): Boolean {
        return bottom_navigation.getCurrentItem() == 0
    }

    override fun isFabMenuOpen(): Boolean {
        if (navItems.isEmpty()) {
            return false
        }

        // True only when the first fragment has a view whose fab_collapsed menu is both visible
        // and open.
        val coachClientListFragment = navItems[0].fragment as CoachHomeClientListFragment?
        return coachClientListFragment != null && coachClientListFragment.view?.findViewById<BrandAwareFabMenu>(R.id.fab_collapsed)?.visibility == View.VISIBLE && coachClientListFragment.view?.findViewById<BrandAwareFabMenu>(R.id.fab_collapsed)?.isOpened == true
    }

    /**
     * The cast is non-null, and finish only calls this after isFabMenuOpen returned true, which
     * needs a first client list fragment.
     */
    override fun closeFabMenu() {
        (navItems[0].fragment as CoachHomeClientListFragment).view?.findViewById<BrandAwareFabMenu>(R.id.fab_collapsed)?.close()
    }

    override fun selectLastTab() {
        // With 4 items this selects index 3.
        val index = bottom_navigation.getItemsCount() - 1
        pager.setCurrentItem(index, false)
        bottom_navigation.setCurrentItem(index, false)
    }

    /**
     * Supplies pages from the activity's navItems.
     */
    internal inner class HomeAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        val fragmentManager: FragmentManager = fm

        override fun getItem(i: Int): Fragment {
            // Prefers a fragment already held by the FragmentManager at position i, then falls
            // back to navItems at the clamped position, for example i = 5 with 3 items gives
            // navItems[2].
            val fragmentList = fragmentManager.fragments

            if (fragmentList.isNotEmpty()
                    && i < fragmentList.size) {
                fragmentList[i]?.let { return it }
            }

            val position = min(navItems.size - 1, i)
            return navItems[position].fragment
        }

        override fun getCount(): Int {
            return navItems.size
        }

        /**
         * Saved pager state is ignored, so after recreation the pages are rebuilt from navItems
         * together with removeAllFragments.
         */
        override fun restoreState(state: Parcelable?, loader: ClassLoader?) {
            //no-op
        }
    }

    companion object {
        /**
         * Matched in onActivityResult to send a picked contact's URI to the presenter.
         */
        private const val REQUEST_CODE_CONTACT_PICKED = 13
    }
}
