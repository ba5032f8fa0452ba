/*
 * Shows the workout browser, either as a scrolling set of workout collections or as a filtered,
 * endlessly loading list, while the presenter decides which one is visible. onCreate wires the
 * views, injects dependencies, then sets presenter.view before starting the first load. The
 * presenter calls back through the View methods to relabel the filter buttons, add or update
 * collections and submit list items. Filter buttons open bottom sheets, and their selections go
 * back to the presenter through callbacks. Bus subscriptions live only between onResume and
 * onPause, and results from launched screens either close this screen or schedule a workout.
 */
package velrato.android.virtuagym.presentation.screen.workout.browser.main.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.annotation.StringRes
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import velrato.android.common.data.analytics.AnalyticsEvent
import velrato.android.common.data.analytics.AnalyticsScreen
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.domain.model.difficulty.Difficulty
import velrato.android.common.domain.model.goal.Goal
import velrato.android.common.extensions.applyStickyHorizontalScrollingListTopInset
import velrato.android.common.extensions.dpToPx
import velrato.android.common.extensions.elevate
import velrato.android.common.extensions.gone
import velrato.android.common.extensions.onClick
import velrato.android.common.extensions.setupForInfiniteScroll
import velrato.android.common.extensions.showBottomSheet
import velrato.android.common.extensions.subscribeOnNext
import velrato.android.common.extensions.visible
import velrato.android.common.presentation.base.BaseActivity
import velrato.android.common.presentation.screen.equipmentfilter.presenter.EquipmentFilterSetup
import velrato.android.common.presentation.screen.equipmentfilter.view.FilterEquipmentBottomSheetFragment
import velrato.android.common.presentation.widget.dialog.becomepro.BecomeProController
import velrato.android.common.presentation.widget.filterbottomsheet.BottomSheetDurationFilterOptionItem
import velrato.android.common.presentation.widget.filterbottomsheet.BottomSheetFilterOptionAdapter
import velrato.android.common.presentation.widget.filterbottomsheet.BottomSheetFilterOptionFragment
import velrato.android.common.presentation.widget.filterbottomsheet.BottomSheetFilterOptionItem
import velrato.android.common.presentation.widget.recyclerviewdecoration.VerticalSpaceItemDecoration
import velrato.android.common.presentation.widget.search.FixedSearchBar
import velrato.android.virtuagym.data.injection.Injector
import velrato.android.virtuagym.presentation.adapter.workoutcompact.model.WorkoutPreviewListItem
import velrato.android.virtuagym.presentation.navigation.Navigator
import velrato.android.virtuagym.presentation.screen.workout.browser.main.model.WorkoutBus
import velrato.android.virtuagym.presentation.screen.workout.browser.main.presenter.WorkoutOverviewPresenter
import velrato.android.virtuagym.presentation.screen.workout.browser.overview.model.WorkoutCollectionViewModel
import velrato.android.virtuagym.presentation.screen.workout.browser.overview.view.WorkoutCollectionView
import velrato.android.virtuagym.presentation.screen.workout.browser.searchresult.view.WorkoutBigThumbListAdapter
import velrato.android.virtuagym.presentation.screen.workout.editor.model.WorkoutEditorConstructionParameters
import velrato.android.virtuagym.presentation.screen.workout.editor.view.WorkoutEditorActivity
import velrato.android.virtuagym.pro.base54.R
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_workout_overview.*

class WorkoutOverviewActivity : BaseActivity(), WorkoutOverviewPresenter.View {

    // Filled by Injector in onCreate; as a lateinit property, reading it before that throws
    // UninitializedPropertyAccessException.
    @Inject lateinit var presenter: WorkoutOverviewPresenter
    @Inject lateinit var becomeProController: BecomeProController
    @Inject lateinit var navigator: Navigator

    // Read from the launching intent on first use only; getStringExtra gives null when the extra
    // was not supplied.
    private val prefilledQuery by lazy {
        intent.getStringExtra(EXTRA_PREFILLED_QUERY)
    }
    // Assigned in onCreate before the presenter gets its view, so submitWorkouts can always reach
    // it after startInitialLoad.
    internal lateinit var adapter: WorkoutBigThumbListAdapter
    // One fragment instance serves the level, duration, creator and goal sheets;
    // showFilterOptionsSheet re-runs setup on it before each show.
    internal var filterOptionFragment = BottomSheetFilterOptionFragment()
    internal var equipmentFilterFragment = FilterEquipmentBottomSheetFragment()
    // Read by onPrepareOptionsMenu; only show/hideCreateWorkoutButton change it, and each then
    // invalidates the menu so the add item is re-evaluated.
    internal var createWorkoutVisible = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_workout_overview)
        // Injection must come before any use of presenter, becomeProController or navigator
        // further down in onCreate.
        Injector.obtain(this).inject(this)
        setSupportActionBar(toolbar)
        displayBackArrow(toolbar)
        toolbar.elevate()
        setSystemUI(BaseActivity.SystemUiDisplayOptions.WHITE_STATUSBAR_LIGHT_TRANSPARENT_NAV)
        setNavigationBarColor(R.color.white_fifty_percent_alpha, screen_container)
        search_bar.visible()
        search_bar.setHint(R.string.search_workouts)
        search_bar.setup()
        // Every text change is forwarded as-is; the presenter decides how to react to each query.
        search_bar.setListener(object : FixedSearchBar.Listener {
            override fun onSearchQueryChanged(query: String) {
                presenter.onSearchQueryChanged(query)
            }
        })
        collection_view.setupForInfiniteScroll()

        filtered_list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        val spacing = resources
            .getDimension(R.dimen.workout_big_thumb_vertical_spacing)
            .toInt()
        filtered_list.addItemDecoration(VerticalSpaceItemDecoration(spacing))
        // Insets are applied for both the toolbar and the filter bar so list content starts below
        // both.
        filtered_list.applyStickyHorizontalScrollingListTopInset(toolbar)
        filtered_list.applyStickyHorizontalScrollingListTopInset(filter_bar)
        filtered_list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // canScrollVertically(1) is false once no content remains below, so this fires on
                // each scroll event that ends at the bottom and may reach the presenter several
                // times in a row.
                if (!recyclerView.canScrollVertically(1)) {
                    presenter.onFilteredListScrolledToBottom()
                }
            }
        })
        adapter = WorkoutBigThumbListAdapter()
        filtered_list.adapter = adapter
        filtered_list.setupForInfiniteScroll()

        // The view is attached before startInitialLoad so the presenter has a view to call back
        // into during the load.
        presenter.view = this
        presenter.startInitialLoad()
    }

    override fun onResume() {
        super.onResume()
        // Added on every resume and cleared in onPause, so bus clicks are handled only while this
        // screen is in the foreground and repeated resumes do not stack duplicate handlers.
        presenter.subscriptions.add(
            WorkoutBus.sOnWorkoutListItemClicked.subscribeOnNext { presenter.onWorkoutListItemClicked(it) }
        )
        presenter.subscriptions.add(
            WorkoutBus.sOnCreateWorkoutClicked.subscribeOnNext { presenter.createWorkout() }
        )
        // Tracked on every resume, so coming back from another screen records the screen again.
        presenter.analyticsInteractor.trackScreen(AnalyticsScreen.WORKOUT_OVERVIEW)
    }
    
    override fun onPause() {
        super.onPause()
        presenter.subscriptions.clear()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        toolbar.inflateMenu(R.menu.menu_add)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // If the menu or the add item is missing, the safe calls skip the visibility change.
        menu?.findItem(R.id.add)?.isVisible = createWorkoutVisible
        return super.onPrepareOptionsMenu(menu)
    }
    
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The add item starts the same creation path as the bus event and the no-results button.
        return if (item.itemId == R.id.add) {
            presenter.createWorkout()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    // Ordinary closing plays the slide-out animation; the result path in onActivityResult calls
    // super.finish directly to avoid this override.
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.push_in_from_background_right, R.anim.push_out_to_right)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // An OK result for request code 22 is handed on to this activity's caller unchanged, and
        // the screen closes with no transition at all.
        if (requestCode == 22 && resultCode == Activity.RESULT_OK) {
            setResult(resultCode, data)
            super.finish()
            overridePendingTransition(0, 0)
        } else if (requestCode == 16
            && resultCode == Activity.RESULT_OK) {
            // No data, or an extra marking the workout as deleted, means there is nothing to
            // schedule.
            if (data == null
                || data.hasExtra(WorkoutEditorActivity.EXTRA_WORKOUT_DELETED)) {
                return
            }
            // The extra must be present: a null result cannot be cast to the non-null type and the
            // cast throws.
            val constructionParameters = data.getSerializableExtra(
                "extra_construction_parameters"
            ) as WorkoutEditorConstructionParameters
            // The edited workout is scheduled at the date carried in the parameters, converted
            // from epoch millis to a Timestamp.
            presenter.scheduler.schedule(
                constructionParameters.workoutId,
                Timestamp.fromMillis(constructionParameters.selectedDateInMillis)
            )
        }
    }

    companion object {
        const val EXTRA_PREFILLED_QUERY = "extra_prefilled_query"
        const val EXTRA_SELECTED_DATE = "extra_selected_date"
    }

    // Posting defers setText to the search bar's message queue instead of running it during the
    // current call.
    override fun setSearchQuery(query: String) {
        search_bar.post { search_bar.setText(query) }
    }

    override fun getPrefilledSearchQuery() = prefilledQuery

    override fun getSelectedDate(): Long {
        // Falls back to the current time when the caller gave no date; the fallback is taken again
        // on each call, so two calls can return different values.
        return intent.getLongExtra(EXTRA_SELECTED_DATE, System.currentTimeMillis())
    }

    override fun showLoader() {
        loader.visible()
    }

    override fun hideLoader() {
        loader.gone()
    }

    override fun showCollectionView() {
        collection_view.visible()
        // Each call installs a fresh listener that replaces the previous one, and any scroll
        // change of the collection view is reported to the presenter.
        collection_view.setOnScrollChangeListener(
            NestedScrollView.OnScrollChangeListener { _, _, _, _, _ ->
                presenter.onCollectionViewScrolled()
            }
        )
    }

    override fun hideCollectionView() {
        collection_view.gone()
    }

    override fun showFilteredList() {
        filtered_list.visible()
    }

    override fun hideFilteredList() {
        filtered_list.gone()
    }

    override fun showNoContent() {
        // no_content_view is shared with showNoFilteredDataView, so each call sets its own content
        // before making it visible.
        no_content_view.setContentRes(R.drawable.ic_workouts_icon, R.string.no_workout_for_display)
        no_content_view.visibility = View.VISIBLE
    }

    override fun hideNoContent() {
        no_content_view.gone()
    }

    override fun showNoFilteredDataView(canCreateWorkout: Boolean) {
        // Without permission to create, null is passed in place of a button label; the action
        // lambda still points at createWorkout.
        val buttonText = if (canCreateWorkout) getString(R.string.button_create_workout) else null
        no_content_view.setContentWithAction(
            R.drawable.ic_no_search_results,
            getString(R.string.no_workouts_for_filters),
            buttonText
        ) {
            presenter.createWorkout()
        }
        // The icon is sized as a square of 48dp converted to pixels for this screen.
        val iconSize = 48.dpToPx(this)
        no_content_view.setImageSize(iconSize, iconSize)
        no_content_view.visibility = View.VISIBLE
    }

    override fun setCreatorFilterSelected(selected: Boolean) {
        // Selected means the creator filter is active, shown with the "created by me" label;
        // otherwise the neutral creator label.
        if(selected) {
            creator_filter_button.select()
            creator_filter_button.setText(R.string.created_by_me)
        } else {
            creator_filter_button.deselect()
            creator_filter_button.setText(R.string.creator)
        }

    }

    override fun hideCreateWorkoutButton() {
        createWorkoutVisible = false
        // invalidateOptionsMenu makes the system call onPrepareOptionsMenu again, which reads
        // createWorkoutVisible.
        invalidateOptionsMenu()
    }

    override fun showCreateWorkoutButton() {
        createWorkoutVisible = true
        invalidateOptionsMenu()
    }

    override fun showBecomeProForView() {
        // Both become-pro prompts differ only in message type; clicking opens the become-pro
        // screen with that type's translation.
        becomeProController.showBecomeProMessage(BecomeProController.BecomeProMessageType.WORKOUT_VIEW, object : BecomeProController.Listener {
            override fun onBecomeProClicked(messageType: BecomeProController.BecomeProMessageType) {
                navigator.openBecomeProScreen(messageType.translation)
            }
        })
    }

    override fun showCreateWorkoutBecomePro() {
        becomeProController.showBecomeProMessage(
                BecomeProController.BecomeProMessageType.WORKOUT_CREATE,
                object : BecomeProController.Listener {
                    override fun onBecomeProClicked(messageType: BecomeProController.BecomeProMessageType) {
                        navigator.openBecomeProScreen(messageType.translation)
                    }
                })
    }

    override fun hideSearchBar() {
        search_bar.gone()
    }

    override fun updateGoalFilter(goals: List<Goal>) {
        // Label rules: no goals deselects the button and shows the "all" text, one goal shows its
        // name, and more shows a count, e.g. three goals gives "3 " followed by the goals string.
        when {
            goals.isEmpty() -> {
                goal_filter_button.deselect()
                goal_filter_button.setText(R.string.plan_goal_0_all)
            }
            goals.size == 1 -> {
                goal_filter_button.select()
                goal_filter_button.setText(goals.first().name)
            }
            else -> {
                goal_filter_button.select()
                goal_filter_button.setText("${goals.size} ${resources.getString(R.string.goals)}")
            }
        }
    }

    override fun updateEquipmentFilter(set: Set<String>) {
        // Same scheme for equipment, but the plural form puts the count last, e.g. four items give
        // the equipment string followed by ": 4".
        when {
            set.isEmpty() -> {
                equipment_filter_button.deselect()
                equipment_filter_button.setText(R.string.filter_option_all_equipment)
            }
            set.size == 1 -> {
                equipment_filter_button.select()
                equipment_filter_button.setText(set.first())
            }
            else -> {
                equipment_filter_button.select()
                equipment_filter_button.setText(resources.getString(R.string.equipment) + ": " + set.size)
            }
        }
    }

    override fun updateDifficultyFilter(difficulty: List<Difficulty>) {
        // Same scheme for levels: one level shows its title resource, and two levels show "2 "
        // followed by the levels string.
        when {
            difficulty.isEmpty() -> {
                difficulty_filter_button.deselect()
                difficulty_filter_button.setText(R.string.level_all)
            }
            difficulty.size == 1 -> {
                difficulty_filter_button.select()
                difficulty_filter_button.setText(resources.getString(difficulty.first().titleResId))
            }
            else -> {
                difficulty_filter_button.select()
                difficulty_filter_button.setText("${difficulty.size} ${resources.getString(R.string.levels)}")

            }
        }
    }

    override fun updateDurationFilterButton(selectedFilter: BottomSheetDurationFilterOptionItem?) {
        // A null item and an item without a durationOption are both shown as "any duration".
        if (selectedFilter?.durationOption == null) {
            duration_filter_button.deselect()
            duration_filter_button.setText(R.string.any_duration)
        } else {
            duration_filter_button.select()
            duration_filter_button.setText(selectedFilter.title)
        }
    }

    // Level and goal sheets allow several choices, while the duration and creator sheets allow
    // only one.
    override fun showLevelFilter(
        options: List<BottomSheetFilterOptionItem>,
        callback: (List<BottomSheetFilterOptionItem>) -> Unit
    ) {
        showFilterOptionsSheet(
            R.string.filter_level,
            BottomSheetFilterOptionAdapter.SelectionType.MULTIPLE,
            options,
            callback
        )
    }

    override fun showDurationFilter(
        options: List<BottomSheetFilterOptionItem>,
        callback: (List<BottomSheetFilterOptionItem>) -> Unit
    ) {
        showFilterOptionsSheet(
            R.string.filter_duration,
            BottomSheetFilterOptionAdapter.SelectionType.SINGLE,
            options,
            callback
        )
    }

    override fun showCreatorFilter(
        options: List<BottomSheetFilterOptionItem>,
        callback: (List<BottomSheetFilterOptionItem>) -> Unit
    ) {
        showFilterOptionsSheet(
            R.string.filter,
            BottomSheetFilterOptionAdapter.SelectionType.SINGLE,
            options,
            callback
        )
    }

    override fun showGoalFilter(
        options: List<BottomSheetFilterOptionItem>,
        callback: (List<BottomSheetFilterOptionItem>) -> Unit
    ) {
        showFilterOptionsSheet(
            R.string.filter_goal,
            BottomSheetFilterOptionAdapter.SelectionType.MULTIPLE,
            options,
            callback
        )
    }

    override fun showEquipmentFilter(equipmentFilterSetup: EquipmentFilterSetup) {
        val listener = object : FilterEquipmentBottomSheetFragment.Listener {
            override fun onEquipmentSelected(updatedSetup: EquipmentFilterSetup) {
                // When every item is selected, clear the whole selection
                if (updatedSetup.items.all { it.isSelected }) {
                    // For example, with three equipment items all ticked, all three are reset, so
                    // getSelectedItems returns none, the same state as ticking nothing, and the
                    // button then shows all equipment.
                    updatedSetup.items.forEach { it.isSelected = false }
                }
                // The setup is stored on the presenter so that the next tap on the equipment
                // button reopens the sheet with this selection; the selected items are copied into
                // the workout filter before applyFilters runs.
                presenter.equipmentFilterSetup = updatedSetup
                presenter.workoutFilter.equipmentItems = updatedSetup.getSelectedItems()
                presenter.applyFilters()
                presenter.trackFilterEvent(
                    "equipment",
                    AnalyticsEvent.ACTION_FILTER_APPLY
                )
            }
        }

        // The same fragment instance is reused, and setup replaces both its data and its listener
        // on each opening.
        equipmentFilterFragment.setup(equipmentFilterSetup, listener)

        equipmentFilterFragment.showBottomSheet(screen_container)
    }

    internal fun showFilterOptionsSheet(
        @StringRes titleResId: Int,
        selectionType: BottomSheetFilterOptionAdapter.SelectionType,
        options: List<BottomSheetFilterOptionItem>,
        callback: (List<BottomSheetFilterOptionItem>) -> Unit
    ) {
        val listener = object : BottomSheetFilterOptionFragment.Listener {
            override fun onItemsSelected(items: List<BottomSheetFilterOptionItem>) {
                // The sheet is dismissed before the presenter callback runs, so the callback works
                // with the sheet already closing.
                filterOptionFragment.dismiss()
                callback.invoke(items)
            }
        }

        filterOptionFragment.setup(
            resources.getString(titleResId),
            selectionType,
            options,
            listener
        )
        filterOptionFragment.showBottomSheet(screen_container)
    }

    override fun setupFilterButtons() {
        filter_button_container.visible()
        val buttonList = listOf(
            goal_filter_button,
            duration_filter_button,
            equipment_filter_button,
            difficulty_filter_button,
            creator_filter_button
        )
        // Keep the listed order, with the selected filters in front of the unselected ones
        buttonList.forEach {
            // bringChildToFront moves a child to the end of the container, so pass one rebuilds
            // the listed order and pass two moves each unselected button behind the rest. With
            // goal and equipment selected, the result is goal, equipment, duration, difficulty,
            // creator.
            filter_button_container.bringChildToFront(it)
        }
        buttonList.forEach {
            if (!it.selected) filter_button_container.bringChildToFront(it)
        }
        // Scrolls the bar back to its start so the first buttons, the selected ones, are in view
        // after reordering.
        filter_bar.scrollTo(0, 0)
    }

    // Each filter setup shows its button, binds its click and starts it deselected; the presenter
    // later relabels it through the update methods.
    override fun setupDurationFilter() {
        duration_filter_button.visible()
        duration_filter_button.onClick {
            presenter.onDurationFilterClicked()
        }
        duration_filter_button.deselect()
    }

    override fun setupGoalFilter() {
        goal_filter_button.visible()
        goal_filter_button.onClick {
            presenter.onGoalFilterClicked()
        }
        goal_filter_button.deselect()

    }

    override fun setupEquipmentFilter() {
        equipment_filter_button.visible()
        equipment_filter_button.onClick {
            // Unlike the other buttons, the click opens the sheet itself through presenter.view
            // with the presenter's stored setup, and records a tap event.
            presenter.view.showEquipmentFilter(presenter.equipmentFilterSetup)
            presenter.trackFilterEvent(
                "equipment",
                AnalyticsEvent.ACTION_FILTER_TAP
            )
        }
        equipment_filter_button.deselect()
    }

    override fun setupCreatorFilter() {
        creator_filter_button.visible()
        creator_filter_button.onClick {
            presenter.onCreatorFilterClicked()
        }
        creator_filter_button.deselect()
    }
    override fun setupDifficultyFilter() {
        difficulty_filter_button.visible()
        difficulty_filter_button.onClick {
            presenter.onLevelFilterClicked()
        }
        difficulty_filter_button.deselect()
    }
    override fun addCollection(collection: WorkoutCollectionViewModel) {
        val collectionView = WorkoutCollectionView(this)
        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // collection.index is the child position in workout_collections; addView throws if it
        // exceeds the current child count, and removeCollection and updateCollection rely on the
        // same position.
        workout_collections.addView(collectionView, collection.index, params)
        collectionView.adapterCompact.submitList(collection.workoutListItems)
        collectionView.adapterCompact.notifyDataSetChanged()
        collectionView.title = collection.title
        collectionView.setTitleClickListener {
            presenter.onCollectionTitleClicked(collection)
        }
        updateShowAllButton(collection, collectionView)
    }

    override fun removeCollection(collection: WorkoutCollectionViewModel) {
        // Removing a child moves every later collection view down one position, so an index kept
        // for those views then refers to the next view along.
        workout_collections.removeViewAt(collection.index)
    }

    override fun updateCollection(collection: WorkoutCollectionViewModel) {
        // The cast requires that every child of workout_collections is a WorkoutCollectionView, as
        // addCollection creates.
        val collectionView = workout_collections
            .getChildAt(collection.index) as WorkoutCollectionView
        collectionView.adapterCompact.submitList(collection.workoutListItems)
        collectionView.adapterCompact.notifyDataSetChanged()
        updateShowAllButton(collection, collectionView)
    }

    override fun submitWorkouts(workouts: List<WorkoutPreviewListItem>) {
        // Feeds the filtered list only; collections get their items through addCollection and
        // updateCollection.
        adapter.submitList(workouts)
    }

    private fun updateShowAllButton(
        collection: WorkoutCollectionViewModel,
        collectionView: WorkoutCollectionView
    ) {
        // The "show all" link appears only while the collection reports more workouts; it reuses
        // the view's clickListener, which must be non-null here, or the !! throws.
        if (collection.hasMoreWorkouts) {
            collectionView.setLink(getString(R.string.show_all), collectionView.clickListener!!)
        } else {
            collectionView.hideShowAllButton()
        }
    }
}
