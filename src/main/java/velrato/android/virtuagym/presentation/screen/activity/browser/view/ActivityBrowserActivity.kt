/*
 * Shows a searchable, filterable, paginated list of activities and returns the user's choice to
 * the screen that opened it, as an ActivityBrowserResult. Launch options come lazily from intent
 * extras keyed by the companion constants. onCreate wires the views, registers itself as the
 * presenter's view, seeds the presenter model with the cardio flag and any prefilled query, then
 * starts the first load. Search, filter sheets, item clicks, checkboxes and page requests go to
 * the presenter, which calls back into the view methods here. Results leave through
 * finishWithResult, either straight from an item click or after onActivityResult handles request
 * codes 30 and 14.
 */
package velrato.android.virtuagym.presentation.screen.activity.browser.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import velrato.android.activity_core.domain.model.activityeditabledata.ActivityEditableData
import velrato.android.activity_core.domain.model.activityeditabledata.ActivityFlowConfig
import velrato.android.common.data.analytics.AnalyticsEvent
import velrato.android.common.data.analytics.AnalyticsParameterBuilder
import velrato.android.common.data.analytics.AnalyticsParameterEvent
import velrato.android.common.data.analytics.AnalyticsScreen
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.domain.UserDetails
import velrato.android.common.domain.conversion.DateFormatter
import velrato.android.common.domain.model.difficulty.Difficulty
import velrato.android.common.domain.model.equipment.FilterEquipmentItem
import velrato.android.common.domain.model.user.UserWeight
import velrato.android.common.extensions.addStatusBarPadding
import velrato.android.common.extensions.animateHide
import velrato.android.common.extensions.applyDefaultStyle
import velrato.android.common.extensions.getPluralString
import velrato.android.common.extensions.gone
import velrato.android.common.extensions.onClick
import velrato.android.common.extensions.setPaddingWithToolbar
import velrato.android.common.extensions.showBottomSheet
import velrato.android.common.extensions.visible
import velrato.android.common.presentation.base.BaseActivity
import velrato.android.common.presentation.screen.equipmentfilter.presenter.EquipmentFilterSetup
import velrato.android.common.presentation.screen.equipmentfilter.view.FilterEquipmentBottomSheetFragment
import velrato.android.common.presentation.widget.filterbottomsheet.BottomSheetFilterOptionAdapter
import velrato.android.common.presentation.widget.filterbottomsheet.BottomSheetFilterOptionFragment
import velrato.android.common.presentation.widget.filterbottomsheet.BottomSheetFilterOptionItem
import velrato.android.common.presentation.widget.recyclerview.pagination.RecyclerViewPaginationHandler
import velrato.android.ui.activity.presentation.screen.activity.browser.filter.muscle.view.FilterMuscleGroupBottomSheetFragment
import velrato.android.ui.activity.presentation.screen.activity.browser.model.ActivityBrowserItem
import velrato.android.ui.activity.presentation.screen.activity.browser.presenter.ActivityBrowserPresenter
import velrato.android.ui.activity.presentation.screen.activity.browser.view.ActivityBrowserResult
import velrato.android.ui.activity.presentation.screen.activity.browser.view.ActivityBrowserView
import velrato.android.ui.activity.presentation.widget.activity.listitem.ActivityListItem
import velrato.android.ui.activity.presentation.widget.activity.listitem.ActivityListItemAdapter
import velrato.android.ui.activity.presentation.widget.activity.listitem.ActivityListItemViewHolderBuilder
import velrato.android.ui.activity.presentation.widget.monthcalendar.MonthCalendarBottomSheetFragment
import velrato.android.virtuagym.data.injection.Injector
import velrato.android.virtuagym.presentation.screen.activity.detail.view.ActivityDetailActivity
import velrato.android.virtuagym.presentation.navigation.Navigator
import velrato.android.virtuagym.pro.base54.R

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_activity_browser.*

class ActivityBrowserActivity : BaseActivity(), ActivityBrowserView, ActivityListItemViewHolderBuilder.OnItemClickedListener, ActivityListItemViewHolderBuilder.OnCheckBoxChangedListener {

    // Both are created in onCreate and stay null until then, so the view callbacks that reach them
    // through ?. do nothing before setup.
    private var listAdapter: ActivityListItemAdapter<ActivityBrowserItem>? = null
    private var paginationHandler: RecyclerViewPaginationHandler? = null

    // These are filled by the Injector call in onCreate, and reading any of them before that call
    // throws UninitializedPropertyAccessException.
    @Inject lateinit var presenter: ActivityBrowserPresenter
    @Inject lateinit var navigator: Navigator
    @Inject lateinit var dateFormatter: DateFormatter

    @Inject
    lateinit var userDetails: UserDetails

    // Each lazy flag reads its extra on first access and keeps that value afterwards, and a
    // missing extra counts as false.
    private val previewEnabled: Boolean by lazy {
        intent.getBooleanExtra(EXTRA_ENABLE_PREVIEW, false)
    }
    private val multiSelectEnabled: Boolean by lazy {
        intent.getBooleanExtra(EXTRA_ENABLE_MULTI_SELECT, false)
    }
    private val showOnlyCardio: Boolean by lazy {
        intent.getBooleanExtra(EXTRA_SHOW_ONLY_CARDIO, false)
    }
    // Named apart on the JVM from the view's getPrefilledSearchQuery()/getFlowConfig() below.
    @get:JvmName("prefilledSearchQueryExtra")
    private val prefilledSearchQuery: String? by lazy {
        intent.getStringExtra(EXTRA_PREFILLED_QUERY)
    }
    @get:JvmName("flowConfigExtra")
    private val flowConfig: ActivityFlowConfig by lazy {
        // The extra must be present and be an ActivityFlowConfig, or this cast throws on first
        // access. The one instance is kept and handed out by getFlowConfig, so the later writes to
        // timestamp and userWeights all land on the object that ends up in the returned Selection.
        intent.getSerializableExtra(EXTRA_ACTIVITY_FLOW_CONFIG) as ActivityFlowConfig
    }
    private val filtersEnabled: Boolean by lazy {
        intent.getBooleanExtra(EXTRA_ENABLE_FILTERS, false)
    }

    // The three sheets are created once per activity instance and reused each time a sheet opens;
    // their setup and listeners are replaced on every show.
    private val levelFilterFragment = BottomSheetFilterOptionFragment()
    private val muscleFilterFragment = FilterMuscleGroupBottomSheetFragment()
    private val equipmentFilterFragment = FilterEquipmentBottomSheetFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_activity_browser)
        // Injection runs before the first presenter access below, which depends on it.
        Injector.obtain(this).inject(this)
        setSupportActionBar(toolbar)
        displayCancel(toolbar)
        toolbar.addStatusBarPadding()
        this.setNavigationBarColor(R.color.white_fifty_percent_alpha, screen_container)
        this.setSystemUI(BaseActivity.SystemUiDisplayOptions.WHITE_STATUSBAR_LIGHT_TRANSPARENT_NAV)
        search_bar.setup()
        search_bar.setHint(R.string.search_activities)
        search_bar.setListener { query -> presenter.onSearchQueryChanged(query) }
        // The filter bar only appears when the caller passed the filters extra as true.
        filter_bar.visibility = if (filtersEnabled) View.VISIBLE else View.GONE
        // Every button starts deselected with its "all" label, which matches a model that has no
        // filters before the first load.
        muscle_filter_button.deselect()
        muscle_filter_button.setText(getString(R.string.activitysearch_filter_musclegroups_all))
        equipment_filter_button.deselect()
        equipment_filter_button.setText(getString(R.string.filter_option_all_equipment))
        level_filter_button.deselect()
        level_filter_button.setText(getString(R.string.level_all))
        // The no-content view gets an empty action lambda.
        no_content.setContentWithAction(R.drawable.ic_no_search_results, getString(R.string.activity_browser_no_content), null) {}
        list.setLayoutManager(LinearLayoutManager(this))
        // With no item animator, item changes are drawn without change animations.
        list.setItemAnimator(null)
        // Clearing focus on search_bar once the user starts dragging the list takes focus away
        // from the search field.
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    search_bar.clearFocus()
                }
            }
        })
        list.setPaddingWithToolbar(toolbar)
        list.setPaddingWithToolbar(filter_bar)
        paginationHandler = RecyclerViewPaginationHandler(list, (list.getLayoutManager() as LinearLayoutManager), 30)
        paginationHandler!!.listener = object : RecyclerViewPaginationHandler.OnPaginationListener {
            // The page number is ignored, and presenter.loadNextPage works out which page to fetch
            // next.
            override fun onPageRequested(page: Int) = presenter.loadNextPage()
        }
        // The listener is assigned before handlePagination is called.
        paginationHandler!!.handlePagination()
        val builder = ActivityListItemViewHolderBuilder<ActivityBrowserItem>()
        builder.setOnItemClickedListener(this)
        // Without multi-select no checkbox listener is registered with the builder.
        if (multiSelectEnabled) {
            builder.setOnCheckBoxChangedListener(this)
        }
        listAdapter = ActivityListItemAdapter(builder)
        list.setAdapter(listAdapter)
        // The inline action button and the FAB both lead to the same presenter call.
        action_button.onClick {
            presenter.onActionButtonClicked()
        }
        fab_button.setOnClickListener {
            presenter.onActionButtonClicked()
        }
        muscle_filter_button.onClick {
            presenter.onMuscleFilterClicked()
        }
        equipment_filter_button.onClick {
            presenter.onEquipmentFilterClicked()
        }
        level_filter_button.onClick {
            presenter.onLevelFilterClicked()
        }
        // The default style is applied only when the user has no custom branding.
        if (!userDetails.hasCustomBranding()) {
            action_button.applyDefaultStyle()
        }
        // The view is attached before the model is seeded and before reloadActivities, so the
        // presenter can call back into this screen during the first load.
        presenter.view = this
        if (isCardioOnly()) {
            presenter.model.showOnlyCardio = true
        }
        // The property is copied to a local val because a lazy-delegated property cannot be
        // smart-cast to non-null.
        val prefilledSearchQuery = prefilledSearchQuery
        if (prefilledSearchQuery != null) {
            setSearchText(prefilledSearchQuery)
            // The query is written both to the search bar and to the model, so the first load
            // already filters by it.
            presenter.model.searchQuery = prefilledSearchQuery
        }
        presenter.reloadActivities()
    }

    override fun onResume() {
        super.onResume()
        // The screen is tracked on every resume, including a return from the detail screen.
        presenter.analyticsInteractor.trackScreen(AnalyticsScreen.ACTIVITY_LIBRARY)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Presenter subscriptions are cleared when the screen is destroyed, so loads still running
        // while it is paused finish and fill the list.
        presenter.subscriptions.clear()
    }

    override fun isCardioOnly(): Boolean {
        return showOnlyCardio
    }

    override fun isPreviewEnabled(): Boolean {
        return previewEnabled
    }

    override fun isMultiSelectEnabled(): Boolean {
        return multiSelectEnabled
    }

    override fun getFlowConfig(): ActivityFlowConfig {
        return flowConfig
    }

    override fun getPrefilledSearchQuery(): String? {
        return prefilledSearchQuery
    }

    override fun setItems(items: List<ActivityBrowserItem>) {
        // The pagination handler is reset whenever the whole list is replaced, as after a new
        // search or filter. The toList copy keeps the adapter's list separate from the caller's
        // list.
        paginationHandler?.reset()
        listAdapter?.updateItems(items.toList())
    }

    override fun appendItems(items: List<ActivityBrowserItem>) {
        listAdapter?.let { adapter ->
            adapter.items.addAll(items)
            // The insert position is computed after addAll. For example, 30 existing items plus 30
            // new ones give a size of 60, so the notified range starts at 30 and covers 30 items.
            adapter.notifyItemRangeInserted(adapter.items.size - items.size, items.size)
        }
    }

    override fun setSearchText(text: String) {
        search_bar.setText(text)
    }

    override fun setMuscleFilter(muscleGroupName: String?, filtered: Boolean) {
        // A null name falls back to the "all muscle groups" label, and the highlight follows the
        // filtered flag.
        val name = muscleGroupName ?: getString(R.string.activitysearch_filter_musclegroups_all)
        muscle_filter_button.setText(name)
        if (filtered) {
            muscle_filter_button.select()
        } else {
            muscle_filter_button.deselect()
        }
        reorderFilterButtons()
    }

    override fun setEquipmentFilter(equipmentName: String, filtered: Boolean) {
        // An empty name shows the "all equipment" label.
        equipment_filter_button.setText(equipmentName.ifEmpty { getString(R.string.filter_option_all_equipment) })
        if (filtered) {
            equipment_filter_button.select()
        } else {
            equipment_filter_button.deselect()
        }
        reorderFilterButtons()
    }

    override fun setLevelFilter(levels: List<Difficulty>) {
        // An empty list shows the "All" label deselected. One level, say [BEGINNER], shows that
        // level's title. Three levels show "3 " followed by the levels string, and the button is
        // selected.
        if (levels.isEmpty()) {
            level_filter_button.deselect()
            level_filter_button.setText(R.string.level_all)
        } else if (levels.size == 1) {
            level_filter_button.select()
            level_filter_button.setText(resources.getString(levels.first().titleResId))
        } else {
            level_filter_button.select()
            level_filter_button.setText(levels.size.toString() + " " + (resources.getString(R.string.levels)))
        }
        // Each filter setter ends by reordering the buttons, so active filters move to the front.
        reorderFilterButtons()
    }

    override fun scrollListToTop() {
        list.scrollToPosition(0)
    }

    override fun showLoader() {
        loader.visibility = View.VISIBLE
    }

    override fun hideLoader() {
        loader.visibility = View.GONE
    }

    override fun showNoContent() {
        no_content.visibility = View.VISIBLE
    }

    override fun hideNoContent() {
        no_content.visibility = View.GONE
    }

    override fun showList() {
        list.visibility = View.VISIBLE
    }

    override fun hideList() {
        list.visibility = View.GONE
    }

    override fun hideListAnimated() {
        list.animateHide()
    }

    override fun notifyListChanged() {
        listAdapter?.notifyDataSetChanged()
    }

    override fun updateActionButtonText(count: Int) {
        // The date in the flow config picks the wording, checked in order as today, tomorrow,
        // yesterday and then any other date.
        val startDate = flowConfig.timestamp
        val buttonText: String
        if (startDate != null) {
            // When a date is present, the text shown in the action button will be dependant on that date.
            if (startDate.isToday) {
                buttonText = resources.getString(R.string.add_x_to_today, count)
            } else if (startDate.isTomorrow) {
                buttonText = resources.getString(R.string.add_x_to_tomorrow, count)
            } else if (startDate.isYesterday) {
                buttonText = resources.getString(R.string.add_x_to_yesterday, count)
            } else {
                // Any other date is formatted with the _1_JAN pattern and inserted next to the
                // count.
                buttonText = resources.getString(R.string.add_x_to_date_short, count, dateFormatter.getDate(DateFormatter.DateFormat._1_JAN, startDate))
            }
        } else {
            // When no date is present, the generic plurals will be shown.
            buttonText = resources.getPluralString(R.plurals.add_activities, count)
        }
        action_button.text = buttonText
    }

    override fun showActionButtons() {
        action_button.visible()
        // The FAB is shown only when the flow config enables it, while hideActionButtons hides
        // both buttons.
        if (flowConfig.fabEnabled) {
            fab_button.show()
        }
    }

    override fun hideActionButtons() {
        action_button.gone()
        fab_button.gone()
    }

    override fun showMuscleFilterSheet(currentMuscleGroupId: String?) {
        // The current id is handed to the sheet before it opens.
        muscleFilterFragment.selectedMuscleGroupId = currentMuscleGroupId
        muscleFilterFragment.listener = object : FilterMuscleGroupBottomSheetFragment.Listener {
            override fun onMuscleGroupSelected(muscleGroupID: String?, muscleGroupName: String?) {
                var selectedId = muscleGroupID
                var selectedName = muscleGroupName
                // If either the id or the name is missing, the choice is treated as "all": the id
                // becomes null and the label becomes the "all" string.
                if (selectedId == null || selectedName == null) {
                    selectedName = presenter.resourceRetriever.getString(R.string.activitysearch_filter_musclegroups_all)
                    selectedId = null
                }
                presenter.model.muscleGroupId = selectedId
                // The button is highlighted only when a real id was chosen.
                setMuscleFilter(selectedName, selectedId != null)
                // The filter is written to the model first, then the list reloads, then the filter
                // event is tracked.
                presenter.reloadActivities()
                presenter.trackFilterEvent("muscle", AnalyticsEvent.ACTION_FILTER_APPLY)
            }
        }
        muscleFilterFragment.showBottomSheet(screen_container)
    }

    override fun showEquipmentFilterSheet(equipmentFilterSetup: EquipmentFilterSetup) {
        equipmentFilterFragment.setup(equipmentFilterSetup, object : FilterEquipmentBottomSheetFragment.Listener {
            override fun onEquipmentSelected(equipmentFilterSetup: EquipmentFilterSetup) {
                presenter.equipmentFilterSetup = equipmentFilterSetup
                // Only the first selected item is used, and an empty selection becomes the
                // "all_equipment" key. That same key marks the unfiltered state here and in
                // onActivityResult.
                val selectedEquipment = equipmentFilterSetup.getSelectedItems().firstOrNull()
                    ?: FilterEquipmentItem("all_equipment", presenter.resourceRetriever.getString(R.string.filter_option_all_equipment))
                val selectedEquipmentId = selectedEquipment.key
                val selectedEquipmentName = selectedEquipment.name
                presenter.model.equipmentId = selectedEquipmentId
                setEquipmentFilter(selectedEquipmentName, selectedEquipmentId != "all_equipment")
                presenter.reloadActivities()
                presenter.trackFilterEvent("equipment", AnalyticsEvent.ACTION_FILTER_APPLY)
            }
        })
        equipmentFilterFragment.showBottomSheet(screen_container)
    }

    override fun showLevelFilterSheet(levelFilterOptions: List<BottomSheetFilterOptionItem>) {
        // The level sheet allows several options to be chosen at once.
        levelFilterFragment.setup(getResources().getString(R.string.filter_level), BottomSheetFilterOptionAdapter.SelectionType.MULTIPLE, levelFilterOptions, object : BottomSheetFilterOptionFragment.Listener {
            override fun onItemsSelected(selectedFilterItems: List<BottomSheetFilterOptionItem>) {
                // The sheet ticks the options in place and hands on the ticked ones; all of them are read here.
                val updatedOptions = levelFilterOptions
                levelFilterFragment.dismiss()
                // Choosing every level clears all the flags, so the result is stored as no level
                // filter. For example, picking all levels leaves model.levels empty and the button
                // shows "All".
                if (updatedOptions.all { it.selected }) {
                    updatedOptions.forEach { it.selected = false }
                }
                presenter.levelFilterOptions = updatedOptions
                // Each option id is parsed with toInt, so an id that isn't numeric throws
                // NumberFormatException.
                presenter.model.levels = updatedOptions.filter { it.selected }.map { Difficulty.fromId(it.id.toInt()) }
                setLevelFilter(presenter.model.levels)
                presenter.reloadActivities()
                presenter.trackFilterEvent("level", AnalyticsEvent.ACTION_FILTER_APPLY)
            }
        })
        levelFilterFragment.showBottomSheet(screen_container)
    }

    override fun openActivityEditor(activityId: Long) {
        // Request code 30 matches the branch in onActivityResult that returns the edited activity.
        startActivityForResult(ActivityDetailActivity.createIntent(this, -1, activityId, flowConfig), 30)
    }

    override fun finishWithResult(result: ActivityBrowserResult) {
        // The result is added to this activity's own launching intent, so the caller receives its
        // original extras along with EXTRA_ACTIVITY_BROWSER_RESULT.
        intent.putExtra(EXTRA_ACTIVITY_BROWSER_RESULT, result)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    // Only coaches pick the users (clients) to add for; for everyone else the flow stops here.
    override fun navigateIfPremium() {
        // For users who aren't coaches this method neither navigates nor finishes.
        if (userDetails.isCoach()) {
            navigator.openPro()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            30 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The extra must hold an ActivityEditableData, or the cast throws.
                    val activityEditableData = data.getSerializableExtra("extra_editable_data") as ActivityEditableData
                    // A positive ownerId is labelled "custom", and anything else is labelled
                    // "virtuagym".
                    val contentType = if (activityEditableData.activityDefinition.ownerId > 0) "custom" else "virtuagym"
                    val selectedMuscle = presenter.model.muscleGroupId != null
                    val selectedEquipment = presenter.model.equipmentId != "all_equipment"
                    // For example, a muscle group combined with "all_equipment" gives "muscle",
                    // while both filters at their defaults give "none".
                    val selectedFilter = when {
                        selectedMuscle && selectedEquipment -> "muscle_equipment"
                        selectedMuscle -> "muscle"
                        selectedEquipment -> "equipment"
                        else -> "none"
                    }
                    val parameters = AnalyticsParameterBuilder()
                    parameters.add(AnalyticsParameterEvent.CONTENT_ID, activityEditableData.activityDefinition.id.toString())
                    parameters.add(AnalyticsParameterEvent.CONTENT_NAME, activityEditableData.activityDefinition.name)
                    parameters.add(AnalyticsParameterEvent.CONTENT_TYPE, contentType)
                    // A null search query is sent as an empty string.
                    parameters.add(AnalyticsParameterEvent.SEARCH_QUERY, presenter.model.searchQuery ?: "")
                    parameters.add(AnalyticsParameterEvent.FILTER, selectedFilter)
                    // The screen finishes with the edited data and an add-single analytics event
                    // carrying these parameters.
                    presenter.view.finishWithResult(ActivityBrowserResult(activityEditableData, addActionEvent = ActivityBrowserResult.AddActionEvent(AnalyticsEvent.ACTION_ACTIVITY_ADD_SINGLE, parameters)))
                }
            }
            14 -> {
                if (data != null && resultCode == Activity.RESULT_OK) {
                    // This is an unchecked cast to a list of UserWeight. It is stored in the
                    // shared flow config before confirmSelection reads it.
                    val selection = data.getSerializableExtra("extra_selected_users") as List<UserWeight>
                    presenter.view.getFlowConfig().userWeights = selection
                    presenter.confirmSelection()
                }
            }
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun showDatePicker() {
        // If the flow config has no date yet, the calendar opens on now.
        val timestamp = flowConfig.timestamp ?: Timestamp.now()
        MonthCalendarBottomSheetFragment.newInstance(timestamp, { timestamp ->
            presenter.view.getFlowConfig().timestamp = timestamp
            if (presenter.view.getFlowConfig().requiresUserSelection) {
                presenter.view.navigateIfPremium()
            } else {
                presenter.confirmSelection()
            }
        }).showBottomSheet(screen_container)
    }

    override fun onCheckBoxChanged(item: ActivityListItem, checked: Boolean) {
        // The cast holds because the adapter is typed to ActivityBrowserItem.
        val activityBrowserItem = item as ActivityBrowserItem
        if (checked) {
            presenter.selectItem(activityBrowserItem)
        } else {
            presenter.deselectItem(activityBrowserItem)
        }
    }

    override fun onItemClicked(item: ActivityListItem) {
        val activityBrowserItem = item as ActivityBrowserItem
        // In multi-select mode, clicks toggle items only once at least one item is already
        // selected. With an empty selection, a click behaves like single selection.
        if (presenter.view.isMultiSelectEnabled() && !presenter.selectedItems.isEmpty()) {
            // In multiselect mode, the user is still checking/unchecking items to add to be added/selected. Therefore, no additional interface should be shown, only update the items' models.
            if (activityBrowserItem.selected) {
                presenter.deselectItem(activityBrowserItem)
            } else {
                presenter.selectItem(activityBrowserItem)
            }

            // Tell the view to display the updated models.
            presenter.view.notifyListChanged()
        } else {
            /*
            In all other cases, the user has either selected one activity to be added, or to display the activity editor.
             */
            if (presenter.view.isPreviewEnabled()) {
                // In preview mode the list is hidden with an animation and the detail screen
                // opens, and the result comes back through request code 30.
                presenter.view.hideListAnimated()
                val activityId = activityBrowserItem.activityId
                presenter.view.openActivityEditor(activityId)
            } else {
                // Without preview, the click finishes the screen right away with just this one
                // activity id.
                presenter.view.finishWithResult(
                    ActivityBrowserResult(
                        selection = ActivityBrowserResult.Selection(
                            flowConfig = presenter.view.getFlowConfig(),
                            selectedActivityIds = listOf(activityBrowserItem.activityId)
                        )
                    )
                )
            }
        }
    }

    // Places the active filter buttons first, followed by the inactive ones.
    private fun reorderFilterButtons() {
        // bringChildToFront moves a child to the end of the container's children. The first pass
        // puts the buttons in a fixed order, and the second pass moves the unselected ones to the
        // end. For example, with only equipment selected the first pass gives muscle, equipment,
        // level, and the second gives equipment, muscle, level.
        arrayOf(muscle_filter_button, equipment_filter_button, level_filter_button).forEach { button ->
            filter_button_container.bringChildToFront(button)
        }
        arrayOf(muscle_filter_button, equipment_filter_button, level_filter_button).filter { !it.selected }.forEach { button ->
            filter_button_container.bringChildToFront(button)
        }
        // The bar scrolls back to the start, so the front buttons are in view.
        filter_bar.scrollTo(0, 0)
    }

    companion object {
        /**
         * Callers set these keys on the launching intent, and the lazy properties above read them
         * back.
         */
        const val EXTRA_ENABLE_MULTI_SELECT = "extra_enable_multi_select"
        const val EXTRA_ENABLE_PREVIEW = "extra_enable_preview"
        const val EXTRA_ENABLE_FILTERS = "extra_enable_filters"
        const val EXTRA_SHOW_ONLY_CARDIO = "extra_show_only_of_type_cardio"
        const val EXTRA_PREFILLED_QUERY = "extra_prefilled_query"
        const val EXTRA_ACTIVITY_FLOW_CONFIG = "extra_activity_flow_config"

        /**
         * The caller reads the ActivityBrowserResult back from the returned intent under this key.
         */
        const val EXTRA_ACTIVITY_BROWSER_RESULT = "extra_activity_browser_result"
    }
}
