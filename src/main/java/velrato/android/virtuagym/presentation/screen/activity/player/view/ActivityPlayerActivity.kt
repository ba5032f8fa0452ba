/*
 * Hosts a ViewPager of ActivityPlayerPageFragment pages and a timeline header, and acts as the
 * player presenter's View. The presenter decides which activity is in front. showActivity moves
 * the pager and the timeline there, while swipes and timeline taps go back to the presenter, which
 * keeps both in step. pages maps pager positions to the fragments the adapter currently holds, and
 * currentPageFragment reaches the page in front through it. Editor results and the end of the
 * sparkle animation both pass through that page or this activity back into the presenter.
 */
package velrato.android.virtuagym.presentation.screen.activity.player.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import velrato.android.activity_core.domain.model.activityeditabledata.ActivityEditableData
import velrato.android.activity_core.domain.model.activityeditabledata.ActivityFlowConfig
import velrato.android.activity_core.domain.model.activityinfo.ActivityInfo
import velrato.android.common.extensions.gone
import velrato.android.common.extensions.visible
import velrato.android.common.presentation.base.BaseActivity
import velrato.android.ui.activity.presentation.screen.activity.player.view.ActivityPlayerTimelineView
import velrato.android.virtuagym.data.injection.Injector
import velrato.android.virtuagym.presentation.screen.activity.player.presenter.ActivityPlayerPresenter
import velrato.android.virtuagym.pro.base54.R
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_activity_player.*
import kotlinx.android.synthetic.main.fragment_activity_player_page.sparkles

/**
 * The activity player: one page per activity of a training, with the timeline header ("Activity n/N")
 * whose check mark checks the activity in front off. Ends with RESULT_OK after the last one.
 */
class ActivityPlayerActivity : BaseActivity(), ActivityPlayerPresenter.View,
    ActivityPlayerTimelineView.Listener, ActivityPlayerTimelineView.ItemListener {

    @Inject lateinit var presenter: ActivityPlayerPresenter

    /**
     * Filled in instantiateItem and emptied in destroyItem, so it holds only live pages; a missing
     * position gives null rather than a new page.
     */
    private val pages = HashMap<Int, ActivityPlayerPageFragment>()
    /**
     * Stays -1 until the first showActivity, so at first there is no earlier page to reset.
     */
    private var shownIndex = -1

    /**
     * Null while the page at the pager's current position is not instantiated.
     */
    val currentPageFragment: ActivityPlayerPageFragment?
        get() = pages[pager.currentItem]

    companion object {
        private const val EXTRA_ACTIVITY_LOCAL_IDS = "extra_activity_local_ids"
        private const val EXTRA_FLOW_CONFIG = "extra_activity_flow_config"

        /**
         * Not passed to the pages; finishTraining hands it back unchanged.
         */
        private const val EXTRA_PLAYER_FLOW_CONFIG = "extra_activity_player_flow_config"

        /**
         * The player for the activities [activityLocalIds], in this order; [flowConfig] goes to every page,
         * [playerFlowConfig] comes back with the result of a finished training.
         */
        fun createIntent(context: Context, activityLocalIds: LongArray, flowConfig: ActivityFlowConfig,
                         playerFlowConfig: ActivityPlayerFlowConfig? = null): Intent =
            Intent(context, ActivityPlayerActivity::class.java)
                .putExtra(EXTRA_ACTIVITY_LOCAL_IDS, activityLocalIds)
                .putExtra(EXTRA_FLOW_CONFIG, flowConfig)
                .putExtra(EXTRA_PLAYER_FLOW_CONFIG, playerFlowConfig)
    }

    /** The training the player was started for: [thumbId] is its cover image, for the summary after it. */
    class ActivityPlayerFlowConfig(val thumbId: String?) : java.io.Serializable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_activity_player)
        // Injection must happen before the listeners and onViewCreated below, which all use
        // presenter.
        Injector.obtain(this).inject(this)

        timeline.listener = this
        timeline.itemListener = this
        // Swipes report to the presenter, which calls showActivity only when the index differs
        // from the current one.
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = presenter.onPageSelected(position)
        })
        val flowConfig = intent.getSerializableExtra(EXTRA_FLOW_CONFIG) as ActivityFlowConfig
        // The intent must carry the id array, because !! throws otherwise.
        presenter.onViewCreated(this, intent.getLongArrayExtra(EXTRA_ACTIVITY_LOCAL_IDS)!!.toList(), flowConfig)
    }

    // The editor is started from here for the page in front (request 29): the page gets its result.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Other request codes get the default handling.
        if (requestCode != 29) return super.onActivityResult(requestCode, resultCode, data)
        if (data != null && resultCode == RESULT_OK) {
            // Only an OK result with data updates the training. The page in front is told of the
            // result in every case.
            presenter.onActivityEdited(data.getSerializableExtra("extra_editable_data") as ActivityEditableData)
        }
        currentPageFragment?.onActivityResult(requestCode, resultCode, data)
    }

    override fun showActivities(activityInfos: List<ActivityInfo>, flowConfig: ActivityFlowConfig) {
        timeline.activityInfos = activityInfos.toMutableList()
        // With this behavior, only the page in front is resumed; neighbours kept by the pager stay
        // below resumed.
        pager.adapter = object : FragmentStatePagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount() = activityInfos.size

            override fun getItem(position: Int): Fragment =
                ActivityPlayerPageFragment.newInstance(activityInfos[position].activity!!.localId, -1, flowConfig)

            override fun instantiateItem(container: ViewGroup, position: Int): Any =
                (super.instantiateItem(container, position) as ActivityPlayerPageFragment).also { pages[position] = it }

            override fun destroyItem(container: ViewGroup, position: Int, page: Any) {
                pages.remove(position)
                super.destroyItem(container, position, page)
            }
        }
    }

    override fun showActivity(index: Int) {
        // The page leaving the front resets its video if its view still exists. Moving from page 2
        // to page 3, for example, resets page 2.
        if (shownIndex != index) pages[shownIndex]?.takeIf { it.view != null }?.resetVideo()
        shownIndex = index
        pager.currentItem = index
        timeline.currentIndex = index
        timeline.updateTitle()
        // The check mark stays off until the presenter's onSelectedActivityDataLoaded turns it on
        // for the new page.
        setCheckMarkClickable(false)
        // A page made before it came to the front loads again, now as the one in front.
        currentPageFragment?.takeIf { it.view != null }?.let {
            it.scrollToTop()
            it.presenter.loadData()
        }
    }

    override fun setCheckMarkClickable(isClickable: Boolean) = timeline.setCheckMarkClickable(isClickable)

    override fun playActivity(activityInfo: ActivityInfo) {
        currentPageFragment?.showActivityInfo(activityInfo)
    }

    override fun playSparkles() {
        // Without a page in front, the animation is skipped and the check-off goes on at once.
        val page = currentPageFragment ?: return presenter.onActivityCheckedOff()
        page.sparkles.visible()
        // The sparkles grow to full size over 600 ms. The lambda given to SparklesAnimatorListener
        // hides them and only then moves to the next activity or ends the training.
        page.sparkles.animate().scaleX(1f).scaleY(1f).setDuration(600)
            .setListener(SparklesAnimatorListener(page) {
                page.sparkles.gone()
                presenter.onActivityCheckedOff()
            })
            .start()
    }

    override fun finishTraining() {
        // The player flow config from the starting intent goes back as is, and is null when none
        // was given.
        setResult(RESULT_OK, Intent().putExtra(EXTRA_PLAYER_FLOW_CONFIG, intent.getSerializableExtra(EXTRA_PLAYER_FLOW_CONFIG)))
        finish()
    }

    override fun onCheckMarkClicked() = presenter.onCheckMarkClicked()

    override fun onItemClicked(activityInfo: ActivityInfo) {
        // Timeline taps select through the controls presenter, which ignores ids that are not in
        // the training.
        activityInfo.activity?.let { presenter.controlsPresenter.onActivitySelected(it.localId) }
    }
}
