/*
 * Shows the history of one exercise as a horizontal graph of cards and a vertical list, each built
 * with an adapter picked by the definition's STRENGTH or CARDIO type, and keeps the two lists
 * scrolled in step. The intent made by createIntent carries the local id used to preselect an
 * entry and the definition remote id exposed to the presenter. onCreate injects dependencies,
 * registers this screen as the presenter's view and asks it to load. showGraphItems, showListItems
 * and showFilterOptions implement the View callbacks that fill the screen. Bus clicks are handled
 * only between onResume and onPause, and scrollToPositions moves both lists while toggling the
 * open card and selected row.
 */
package velrato.android.ui.activity.presentation.screen.activity.history.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.PopupMenu
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import callbacks.ActivityClickAction
import callbacks.ActivityRunnable
import callbacks.MenuItemClickListener
import callbacks.ScrollToPositionRunnable
import callbacks.WindowInsetsListener
import velrato.android.activity_core.domain.model.activitydefinition.ActivityDefinition
import velrato.android.activity_core.domain.model.activitydefinition.Type
import velrato.android.common.data.analytics.AnalyticsScreen
import velrato.android.common.extensions.addStatusBarPadding
import velrato.android.common.extensions.onClick
import velrato.android.common.extensions.setTopPaddingWindowInsets
import velrato.android.common.extensions.visible
import velrato.android.common.presentation.base.BaseActivity
import velrato.android.common.presentation.widget.text.BrandAwareTextView
import velrato.android.common.presentation.widget.toolbar.BrandAwareToolbar
import velrato.android.ui.activity.injection.InjectorActivityUI
import velrato.android.ui.activity.presentation.screen.activity.history.presenter.ActivityHistoryPresenter
import velrato.android.ui.activity.presentation.screen.activity.history.view.graph.ActivityHistoryGraphAdapter
import velrato.android.ui.activity.presentation.screen.activity.history.view.graph.ActivityHistoryGraphAdapterCardio
import velrato.android.ui.activity.presentation.screen.activity.history.view.graph.ActivityHistoryGraphAdapterStrength
import velrato.android.ui.activity.presentation.screen.activity.history.view.graph.ActivityHistoryGraphItem
import velrato.android.ui.activity.presentation.screen.activity.history.view.list.ActivityHistoryListAdapter
import velrato.android.ui.activity.presentation.screen.activity.history.view.list.ActivityHistoryListAdapterCardio
import velrato.android.ui.activity.presentation.screen.activity.history.view.list.ActivityHistoryListAdapterStrength
import velrato.android.ui.activity.presentation.screen.activity.history.view.list.ActivityHistoryListItem
import velrato.android.virtuagym.pro.base54.R
import rx.subscriptions.CompositeSubscription
import javax.inject.Inject

class ActivityHistoryActivity : BaseActivity(), ActivityHistoryPresenter.View {

    @Inject
    lateinit var presenter: ActivityHistoryPresenter

    @Inject
    lateinit var activityHistoryBus: ActivityHistoryBus

    /**
     * Holds the bus click subscriptions; it is filled in onResume and emptied in onPause, so
     * clicks are handled only while the screen is resumed.
     */
    val subscriptions = CompositeSubscription()

    /**
     * Both adapters are assigned only in the show callbacks; scrollToPositions, the filter
     * listeners and ParallelScrollListener read them and need those callbacks to have run first.
     */
    lateinit var graphAdapter: ActivityHistoryGraphAdapter
    lateinit var listAdapter: ActivityHistoryListAdapter
    lateinit var popupMenu: PopupMenu

    /**
     * Read lazily from the launching intent; -1 when the extra is absent, which matches no entry,
     * so nothing is preselected.
     */
    private val activityLocalId: Long by lazy { this.intent.getLongExtra("extra_activity_local_id", -1) }
    /**
     * Overrides the View property, so the presenter can read the definition id from this screen;
     * -1 when the extra is absent.
     */
    override val activityDefinitionRemoteId: Long by lazy { this.intent.getLongExtra("extra_activity_definition_remote_id", -1) }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_activity_history)
        InjectorActivityUI.obtain(this).inject(this)

        setSystemUI(BaseActivity.SystemUiDisplayOptions.WHITE_STATUSBAR_LIGHT_TRANSPARENT_NAV)
        setNavigationBarColor(R.color.white_fifty_percent_alpha, findViewById<LinearLayout>(R.id.screen_container))

        findViewById<BrandAwareToolbar>(R.id.toolbar).visible()
        setSupportActionBar(findViewById<BrandAwareToolbar>(R.id.toolbar))
        displayBackArrow(findViewById<BrandAwareToolbar>(R.id.toolbar))

        supportActionBar?.title = resources.getString(R.string.history)

        findViewById<BrandAwareToolbar>(R.id.toolbar).addStatusBarPadding()

        findViewById<RecyclerView>(R.id.activity_history_vertical_list).setTopPaddingWindowInsets(findViewById<LinearLayout>(R.id.top_part))
        findViewById<RecyclerView>(R.id.activity_history_vertical_list).setOnApplyWindowInsetsListener(WindowInsetsListener)
        // The view is set before loadList so any callback the presenter makes reaches this screen.
        presenter.view = this
        presenter.loadList()
    }

    override fun onPause() {
        super.onPause()
        // clear() unsubscribes both bus subscriptions but leaves the composite usable, so onResume
        // can add fresh ones each time the screen returns.
        subscriptions.clear()
    }

    override fun onResume() {
        super.onResume()
        presenter.analyticsInteractor.trackScreen(AnalyticsScreen.ACTIVITY_HISTORY)

        // A new pair of subscriptions is made on every resume, paired with the clear in onPause,
        // so handlers never pile up across pause and resume cycles.
        val graphSubscription = activityHistoryBus.subscribe(ActivityHistoryBus.onGraphItemClicked, ActivityClickAction(this, 0))
        val listSubscription = activityHistoryBus.subscribe(ActivityHistoryBus.onListItemClicked, ActivityClickAction(this, 1))
        subscriptions.add(graphSubscription)
        subscriptions.add(listSubscription)
    }

    override fun finish() {
        super.finish()

        // Called after super.finish so this exit animation replaces the default transition.
        overridePendingTransition(R.anim.push_in_from_background_right, R.anim.push_out_to_right)
    }

    override fun showGraphItems(definition: ActivityDefinition, items: List<ActivityHistoryGraphItem>) {
        graphAdapter = when (definition.type) {
            Type.STRENGTH -> ActivityHistoryGraphAdapterStrength()
            Type.CARDIO -> ActivityHistoryGraphAdapterCardio()
        }
        findViewById<RecyclerView>(R.id.activity_history_horizontal_list).addOnScrollListener(ParallelScrollListener())
        findViewById<RecyclerView>(R.id.activity_history_horizontal_list).layoutManager = ParallelLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.activity_history_horizontal_list).adapter = graphAdapter

        // -1 when no card belongs to the launching activity; cardPosition -1 then means no card is
        // open.
        val activeActivityIndex = items.indexOfFirst { it.graphActivity.localId == activityLocalId }

        graphAdapter.cardPosition = activeActivityIndex
        graphAdapter.graphItems = items
        graphAdapter.notifyDataSetChanged()

        // With no match the graph shows its last card; otherwise it jumps straight, without
        // animation, to the matching card.
        if (activeActivityIndex == -1) {
            findViewById<RecyclerView>(R.id.activity_history_horizontal_list).scrollToPosition(items.lastIndex)
        } else {
            findViewById<RecyclerView>(R.id.activity_history_horizontal_list).scrollToPosition(activeActivityIndex)
        }
    }

    override fun showListItems(definition: ActivityDefinition, items: List<ActivityHistoryListItem>) {
        listAdapter = when (definition.type) {
            Type.STRENGTH -> ActivityHistoryListAdapterStrength()
            Type.CARDIO -> ActivityHistoryListAdapterCardio()
        }
        findViewById<RecyclerView>(R.id.activity_history_vertical_list).addOnScrollListener(ParallelScrollListener())
        findViewById<RecyclerView>(R.id.activity_history_vertical_list).layoutManager = ParallelLinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.activity_history_vertical_list).adapter = listAdapter

        // Same lookup as the graph; the row index and the card index come from separate item
        // lists.
        val activeActivityIndex = items.indexOfFirst { it.listActivity.localId == activityLocalId }

        listAdapter.selectedPosition = activeActivityIndex
        listAdapter.listItems = items
        listAdapter.notifyDataSetChanged()

        // Without a match the list stays at its top, the newest row (the graph's last card).
        findViewById<RecyclerView>(R.id.activity_history_vertical_list).scrollToPosition(maxOf(activeActivityIndex, 0))
    }

    override fun showFilterOptions(definition: ActivityDefinition) {
        val strings: Array<String>
        val filterListener: SpinnerOnItemSelectedListener
        when (definition.type) {
            Type.STRENGTH -> {
                // Each type has two filter sets, chosen by a definition flag; the string array and
                // the listener are picked together so menu index i maps through the matching
                // mapSelection.
                if (definition.usesWeights) {
                    strings = resources.getStringArray(R.array.activity_statistics_strength_uses_weights_filters)
                    filterListener = SpinnerOnItemSelectedListenerStrengthUsesWeights()
                } else {
                    strings = resources.getStringArray(R.array.activity_statistics_strength_filters)
                    filterListener = SpinnerOnItemSelectedListenerStrength()
                }
            }
            Type.CARDIO -> {
                if (definition.hasDistanceAndSpeed) {
                    strings = resources.getStringArray(R.array.activity_statistics_cardio_has_distance_filters)
                    filterListener = SpinnerOnItemSelectedListenerCardioHasDistance()
                } else {
                    strings = resources.getStringArray(R.array.activity_statistics_cardio_filters)
                    filterListener = SpinnerOnItemSelectedListenerCardio()
                }
            }
            else -> return
        }

        popupMenu = PopupMenu(this, findViewById<LinearLayout>(R.id.dropdown))
        popupMenu.setOnMenuItemClickListener(MenuItemClickListener(this, filterListener))

        val menu = popupMenu.menu
        for (s in strings) {
            menu.add(s)
        }

        // Applies the first option at once, so the graph starts filtered to whatever menu item 0
        // names.
        filterListener.applyFilter(0)

        // Menu can only be documented after adding the items
        findViewById<BrandAwareTextView>(R.id.dropdown_value).text = popupMenu.menu.getItem(0).title

        findViewById<LinearLayout>(R.id.dropdown).onClick {
            popupMenu.show()
        }
        findViewById<LinearLayout>(R.id.dropdown).visible()
    }

    fun scrollToPositions(horizontalPosition: Int, verticalPosition: Int) {
        // A short delay is used only when the tapped row sits directly after the selected one.
        // Example: selected row 3, tap row 4 gives 150 ms; tap row 7 gives 500 ms. With no
        // selection (-1), tapping row 0 also gives 150 ms.
        val delay = if (verticalPosition - listAdapter.selectedPosition == 1) 150L else 500L

        // Three cases on the current list selection: none selected, the tapped row already
        // selected, or a different row selected. Each one starts the same smooth scrolls and
        // differs only in the runnable posted after the delay.
        when (listAdapter.selectedPosition) {
            -1 -> {
                findViewById<RecyclerView>(R.id.activity_history_horizontal_list).smoothScrollToPosition(horizontalPosition)
                findViewById<RecyclerView>(R.id.activity_history_vertical_list).smoothScrollToPosition(verticalPosition)
                findViewById<RecyclerView>(R.id.activity_history_vertical_list).postDelayed(ScrollToPositionRunnable(this, verticalPosition, 0), delay)
            }
            verticalPosition -> {
                findViewById<RecyclerView>(R.id.activity_history_horizontal_list).smoothScrollToPosition(horizontalPosition)
                findViewById<RecyclerView>(R.id.activity_history_vertical_list).smoothScrollToPosition(verticalPosition)
                findViewById<RecyclerView>(R.id.activity_history_vertical_list).postDelayed(ActivityRunnable(this, 0), delay)
            }
            else -> {
                // Reset selection
                listAdapter.selectedPosition = -1

                findViewById<RecyclerView>(R.id.activity_history_horizontal_list).smoothScrollToPosition(horizontalPosition)
                findViewById<RecyclerView>(R.id.activity_history_vertical_list).smoothScrollToPosition(verticalPosition)
                findViewById<RecyclerView>(R.id.activity_history_vertical_list).postDelayed(ScrollToPositionRunnable(this, verticalPosition, 1), delay)
            }
        }

        // The open card toggles. If none is open, the tapped card opens. If the tapped card is
        // already open, it closes. Otherwise the open card moves, and both the old and the new
        // positions are redrawn so the old card collapses.
        when (val currentCardPosition = graphAdapter.cardPosition) {
            -1 -> {
                graphAdapter.cardPosition = horizontalPosition
                graphAdapter.notifyItemChanged(horizontalPosition)
            }
            horizontalPosition -> {
                graphAdapter.cardPosition = -1
                graphAdapter.notifyItemChanged(horizontalPosition)
            }
            else -> {
                graphAdapter.cardPosition = horizontalPosition
                graphAdapter.notifyItemChanged(currentCardPosition)
                graphAdapter.notifyItemChanged(horizontalPosition)
            }
        }
    }

    /**
     * Base for the four filter variants: applyFilter turns filtering on, lets the subclass push a
     * filter code, redraws every card, then posts a runnable on the horizontal list so it runs
     * after that redraw.
     */
    abstract inner class SpinnerOnItemSelectedListener {
        abstract fun mapSelection(selectionValue: Int)
        fun applyFilter(position: Int) {
            graphAdapter.updateFilterState(true)
            mapSelection(position)
            graphAdapter.notifyDataSetChanged()
            findViewById<RecyclerView>(R.id.activity_history_horizontal_list).post(ActivityRunnable(this@ActivityHistoryActivity, 1))
        }
    }

    inner class SpinnerOnItemSelectedListenerStrength : SpinnerOnItemSelectedListener() {
        val optionOne = 1
        val optionTwo = 2
        val optionThree = 3

        /**
         * Menu index to filter code: 0→0, 1→2, 2→3, 3→5; any other index falls back to 0.
         */
        override fun mapSelection(selectionValue: Int) {
            graphAdapter.updateActiveCardFilters(when (selectionValue) {
                optionOne -> 2
                optionTwo -> 3
                optionThree -> 5
                else -> 0
            })
        }
    }

    inner class SpinnerOnItemSelectedListenerStrengthUsesWeights : SpinnerOnItemSelectedListener() {
        val optionOne = 1
        val optionTwo = 2
        val optionThree = 3
        val optionFour = 4
        val optionFive = 5
        val optionSix = 6

        /**
         * Index n from 1 to 6 maps to n-1, and index 0 or anything else maps to 6, so the first
         * menu item gives code 6.
         */
        override fun mapSelection(selectionValue: Int) {
            graphAdapter.updateActiveCardFilters(when (selectionValue) {
                optionOne -> 0
                optionTwo -> 1
                optionThree -> 2
                optionFour -> 3
                optionFive -> 4
                optionSix -> 5
                else -> 6
            })
        }
    }

    inner class SpinnerOnItemSelectedListenerCardio : SpinnerOnItemSelectedListener() {
        val optionOne = 1

        /**
         * Only index 1 has its own code (2); every other index gives 0.
         */
        override fun mapSelection(selectionValue: Int) {
            graphAdapter.updateActiveCardFilters(when (selectionValue) {
                optionOne -> 2
                else -> 0
            })
        }
    }

    inner class SpinnerOnItemSelectedListenerCardioHasDistance : SpinnerOnItemSelectedListener() {
        val optionOne = 1
        val optionTwo = 2
        val optionThree = 3

        /**
         * The order here is not monotonic: 1→2, 2→1, 3→3, and anything else gives 0.
         */
        override fun mapSelection(selectionValue: Int) {
            graphAdapter.updateActiveCardFilters(when (selectionValue) {
                optionOne -> 2
                optionTwo -> 1
                optionThree -> 3
                else -> 0
            })
        }
    }

    /**
     * One instance is attached to each list. It drives the other list only while its own list is
     * being dragged by the user, so the programmatic smooth scroll it starts on the other list
     * never echoes back.
     */
    inner class ParallelScrollListener() : RecyclerView.OnScrollListener() {
        /**
         * Set on DRAGGING and cleared on IDLE; SETTLING leaves it unchanged, so a fling after the
         * drag keeps syncing until the list stops.
         */
        var scrollingRecyclerView: RecyclerView? = null
        /**
         * Remembers the last index synced, so smoothScrollToPosition is issued only when that
         * index changes, not on every scroll pixel.
         */
        var lastVisiblePosition = -1

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            when (newState) {
                RecyclerView.SCROLL_STATE_IDLE -> scrollingRecyclerView = null
                RecyclerView.SCROLL_STATE_DRAGGING -> scrollingRecyclerView = recyclerView
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            val horizontalRecyclerView = findViewById<RecyclerView>(R.id.activity_history_horizontal_list)
            val verticalRecyclerView = findViewById<RecyclerView>(R.id.activity_history_vertical_list)
            if (recyclerView === horizontalRecyclerView && scrollingRecyclerView === horizontalRecyclerView) {
                val myLayoutManager = horizontalRecyclerView.layoutManager as LinearLayoutManager
                // A leftward scroll of more than 30 px while the first card is fully visible sends
                // the list to its last row, matching graph card 0.
                if (myLayoutManager.findFirstCompletelyVisibleItemPosition() == 0 && dx < -30) {
                    findViewById<RecyclerView>(R.id.activity_history_vertical_list).smoothScrollToPosition(listAdapter.itemCount - 1)
                } else {
                    val lastCompletelyVisibleGraphItem = myLayoutManager.findLastCompletelyVisibleItemPosition()
                    if (lastVisiblePosition != lastCompletelyVisibleGraphItem) {
                        lastVisiblePosition = lastCompletelyVisibleGraphItem
                        // The lists run in opposite order: row = itemCount - 1 - card. Example: 10
                        // items, last fully visible card 7 gives row 2.
                        findViewById<RecyclerView>(R.id.activity_history_vertical_list).smoothScrollToPosition(listAdapter.getItemCount() - 1 - lastCompletelyVisibleGraphItem)
                    }
                }
            } else if (recyclerView === verticalRecyclerView && scrollingRecyclerView === verticalRecyclerView) {
                val myLayoutManager = verticalRecyclerView.layoutManager as LinearLayoutManager
                // Mirror of the graph rule: a downward scroll of more than 30 px with the last row
                // fully visible sends the graph to card 0.
                if (myLayoutManager.findLastCompletelyVisibleItemPosition() == listAdapter.itemCount - 1 && dy > 30) {
                    horizontalRecyclerView.smoothScrollToPosition(0)
                } else {
                    val firstCompletelyVisibleListItem = myLayoutManager.findFirstCompletelyVisibleItemPosition()
                    if (lastVisiblePosition != firstCompletelyVisibleListItem) {
                        lastVisiblePosition = firstCompletelyVisibleListItem
                        // card = graph itemCount - 1 - row. Example: 10 items, first fully visible
                        // row 0 gives card 9.
                        horizontalRecyclerView.smoothScrollToPosition(graphAdapter.getItemCount() - 1 - firstCompletelyVisibleListItem)
                    }
                }
            }
        }
    }

    companion object {
        /**
         * The extra keys must match those read by activityLocalId and activityDefinitionRemoteId.
         */
        fun createIntent(context: Context, activityLocalId: Long, activityDefinitionRemoteId: Long): Intent =
            Intent(context, ActivityHistoryActivity::class.java)
                .putExtra("extra_activity_local_id", activityLocalId)
                .putExtra("extra_activity_definition_remote_id", activityDefinitionRemoteId)
    }
}
