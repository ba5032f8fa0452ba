/*
 * Shows video workouts as a row of collection widgets plus a filterable, paginated list, with a
 * search bar and filter buttons that open bottom sheets. onCreate builds the views, injects the
 * presenter, sets itself as the presenter's view, and then either starts the first load or shows a
 * disabled state, depending on the content type in the launch Config. From then on the presenter
 * drives the screen through the View callbacks here: it fills collections and the list, relabels
 * filter buttons and reorders them. Filter selections go back to the presenter through callbacks
 * passed into two reused bottom-sheet fragments. Config travels inside the launch Intent built by
 * createIntent.
 */
package velrato.android.features.vod.presentation.screen.overview.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import velrato.android.common.data.analytics.AnalyticsEvent
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.domain.model.equipment.FilterEquipmentItem
import velrato.android.common.extensions.configureList
import velrato.android.common.extensions.dpToPx
import velrato.android.common.extensions.gone
import velrato.android.common.extensions.onClick
import velrato.android.common.extensions.reveal
import velrato.android.common.extensions.showBottomSheet
import velrato.android.common.extensions.styleToolbar
import velrato.android.common.extensions.visible
import velrato.android.common.injection.CommonInjector
import velrato.android.common.presentation.base.BaseActivity
import velrato.android.common.presentation.screen.equipmentfilter.presenter.EquipmentFilterSetup
import velrato.android.common.presentation.screen.equipmentfilter.view.FilterEquipmentBottomSheetFragment
import velrato.android.common.presentation.widget.filterbottomsheet.BottomSheetDurationFilterOptionItem
import velrato.android.common.presentation.widget.filterbottomsheet.BottomSheetFilterOptionAdapter
import velrato.android.common.presentation.widget.filterbottomsheet.BottomSheetFilterOptionFragment
import velrato.android.common.presentation.widget.filterbottomsheet.BottomSheetFilterOptionItem
import velrato.android.common.presentation.widget.recyclerview.pagination.RecyclerViewPaginationHandler
import velrato.android.common.presentation.widget.recyclerviewdecoration.VerticalSpaceItemDecoration
import velrato.android.features.vod.injection.component.VideoWorkoutActivityComponent
import velrato.android.features.vod.presentation.screen.overview.model.VideoWorkoutContentType
import velrato.android.features.vod.presentation.screen.overview.model.VideoWorkoutListItem
import velrato.android.features.vod.presentation.screen.overview.presenter.VideoWorkoutOverviewPresenter
import velrato.android.features.vod.presentation.widget.videocollection.model.VideoOnDemandCollectionItem
import velrato.android.features.vod.presentation.widget.videocollection.view.VideoWorkoutCollectionWidget
import velrato.android.virtuagym.pro.base54.R
import java.io.Serializable
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_video_workout_overview.*
import scroll.CollectionScrollListener
import search.SearchQueryPoster

class VideoWorkoutOverviewActivity : BaseActivity(), VideoWorkoutOverviewPresenter.View {

    /**
     * Read from the launch intent on first access; if the extra is missing, the cast to the
     * non-null Config throws.
     */
    override val config: Config by lazy { intent.getSerializableExtra(EXTRA_FLOW_DATA) as Config }
    /**
     * Assigned in onCreate; appendWorkouts and setWorkouts read it, so the presenter must not call
     * them before onCreate has run.
     */
    private lateinit var workoutAdapter: VideoWorkoutAdapter
    /**
     * Created in onCreate; setWorkouts reaches it through a safe call.
     */
    private var paginationHandler: RecyclerViewPaginationHandler? = null

    /**
     * One instance of each sheet lives as long as the activity and is set up again on every
     * opening, so the newest listener replaces the previous one.
     */
    private val filterOptionFragment = BottomSheetFilterOptionFragment()
    private val equipmentFilterFragment = FilterEquipmentBottomSheetFragment()

    /**
     * Filled by the inject call in onCreate; any use before that throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var presenter: VideoWorkoutOverviewPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come first, because the synthetic view properties used below look up their views in
        // this layout.
        setContentView(R.layout.activity_video_workout_overview)

        (CommonInjector.componentProvider.getComponent(VideoWorkoutActivityComponent::class, this) as VideoWorkoutActivityComponent)
            .inject(this)

        setSupportActionBar(toolbar)
        displayBackArrow(toolbar)
        toolbar.setTitle(R.string.videos)
        toolbar.styleToolbar()
        setSystemUI(SystemUiDisplayOptions.WHITE_STATUSBAR_LIGHT_TRANSPARENT_NAV)
        setNavigationBarColor(R.color.white_fifty_percent_alpha, screen_container)

        search_bar.setup()
        search_bar.setHint(R.string.search_videos)
        search_bar.setListener(SearchBarListener(this))

        // The duration button is always usable; the other filter buttons only become visible when
        // the presenter calls the matching init method.
        duration_filter_button.deselect()
        duration_filter_button.onClick {
            presenter.onDurationFilterClicked()
        }

        filtered_list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        val space = resources.getDimension(R.dimen.content_spacing).toInt()

        filtered_list.addItemDecoration(VerticalSpaceItemDecoration(space))

        // The layout manager set above is cast back to LinearLayoutManager here, so it has to be
        // assigned before this line.
        paginationHandler = RecyclerViewPaginationHandler(filtered_list, filtered_list.layoutManager as LinearLayoutManager, 10)
        paginationHandler!!.listener = PaginationListener(this)
        paginationHandler!!.handlePagination()

        filtered_list.addOnScrollListener(FilteredListScrollListener(this))

        workoutAdapter = VideoWorkoutAdapter(VideoWorkoutAdapter.Size.DEFAULT, FilteredListItemListener(this))

        filtered_list.adapter = workoutAdapter
        filtered_list.configureList()

        collection_scroll_view.setOnScrollChangeListener(CollectionScrollListener(this))

        // The view is attached before any load starts, so the presenter's callbacks have a target.
        presenter.view = this

        // Only load content when the matching video module is available, otherwise show the disabled state
        when (config.contentType) {
            VideoWorkoutContentType.VOD_VIDEO -> {
                // Only club members whose club has video on demand switched off get the disabled
                // state; every other user loads content. The hide calls go through presenter.view,
                // which is this activity.
                if (presenter.userDetails.isClubMember() && !presenter.clubFeatures.isVodEnabled()) {
                    presenter.view.hideCollections()
                    presenter.view.hideFilteredList()
                    presenter.view.hideLoader()
                    presenter.view.hideFilterBar()
                    presenter.view.hideSearchBar()
                    presenter.view.showModuleDisabled()
                } else {
                    presenter.startInitialLoad()
                }
            }
            VideoWorkoutContentType.CLUB_VIDEO -> {
                // Club videos load only when the club feature is on, whatever the user's
                // membership.
                if (presenter.clubFeatures.isClubVideoEnabled()) {
                    presenter.startInitialLoad()
                } else {
                    presenter.view.hideCollections()
                    presenter.view.hideFilteredList()
                    presenter.view.hideLoader()
                    presenter.view.hideFilterBar()
                    presenter.view.hideSearchBar()
                    presenter.view.showModuleDisabled()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back from another screen is tracked again.
        presenter.trackScreenView()
    }

    /**
     * Each init method shows its button, wires the click to the presenter and resets it to the
     * unselected look.
     */
    override fun initEquipmentFilter() {
        equipment_filter_button.visible()
        equipment_filter_button.onClick {
            presenter.onEquipmentFilterClicked()
        }
        equipment_filter_button.deselect()
    }

    override fun initIntensityFilter() {
        intensity_filter_button.visible()
        intensity_filter_button.onClick {
            presenter.onIntensityFilterClicked()
        }
        intensity_filter_button.deselect()
    }

    override fun initCategoryFilter() {
        category_filter_button.visible()
        category_filter_button.deselect()
        category_filter_button.onClick {
            presenter.onCategoryFilterClicked()
        }
    }

    override fun showCollections(collections: List<VideoOnDemandCollectionItem>) {
        // Rebuilds only when the widget count differs from the collection count. With 3 widgets
        // and 3 new collections nothing changes, even if their contents differ. With 4 new
        // collections all widgets are removed and 4 are built.
        if (collection_holder.childCount != collections.size) {
            collection_holder.removeAllViews()
            collections.forEach {
                val collectionHolder = VideoWorkoutCollectionWidget(this@VideoWorkoutOverviewActivity)
                with(collectionHolder) {
                    setWidgetTitle(it.title)
                    setCollectionInIt(it)
                    setWorkoutsInIt(it.items)
                    setListener(object : VideoWorkoutCollectionWidget.Listener {
                        // Each anonymous listener captures it, the collection for this widget, so
                        // See all reports its own collection.
                        override fun onLoadNextPage(collection: VideoOnDemandCollectionItem, page: Int, visibleBufferIndex: Int) {
                            presenter.onLoadNextCollectionPage(page, visibleBufferIndex, collection)
                        }

                        override fun onWorkoutClicked(workout: VideoWorkoutListItem) {
                            presenter.onWorkoutClicked(workout)
                        }

                        override fun onSeeAllClicked() {
                            presenter.onCollectionSeeAllClicked(it)
                        }
                    })
                }
                // Widgets are added in list order, so a child's index equals its collection's
                // index, which appendToCollection relies on.
                collection_holder.addView(collectionHolder)
            }
        }
    }

    override fun appendWorkouts(workouts: List<VideoWorkoutListItem>) {
        // A new list with the current items followed by the new ones is submitted, so shown rows
        // keep their positions; 10 shown plus 10 received gives 20 rows.
        val newCurrentList = mutableListOf<VideoWorkoutListItem>()
        newCurrentList.addAll(workoutAdapter.currentList)
        newCurrentList.addAll(workouts)
        workoutAdapter.submitList(newCurrentList)
    }

    override fun setWorkouts(workouts: List<VideoWorkoutListItem>) {
        // Replacing the whole list resets pagination, so paging starts over for the new result
        // set.
        paginationHandler?.reset()
        workoutAdapter.submitList(workouts)
        workoutAdapter.notifyDataSetChanged()
    }

    override fun appendToCollection(position: Int, videos: List<VideoWorkoutListItem>) {
        // position is a child index of collection_holder; an index with no child makes getChildAt
        // return null and the cast throw.
        val collection = collection_holder.getChildAt(position) as VideoWorkoutCollectionWidget
        collection.appendWorkouts(videos)
    }

    override fun updateCategoryFilter(categories: List<BottomSheetFilterOptionItem>) {
        // No categories shows the unselected all-categories label, one shows its title, and more
        // show a count, for example 3 gives "3 " followed by the categories string.
        when (categories.size) {
            0 -> {
                with(category_filter_button) {
                    deselect()
                    setText(R.string.all_categories)
                }
            }
            1 -> {
                with(category_filter_button) {
                    select()
                    setText(categories.first().title)
                }
            }
            else -> {
                with(category_filter_button) {
                    select()
                    setText(categories.size.toString() + " " + resources.getString(R.string.categories))
                }
            }
        }
    }

    override fun updateDurationFilter(durationRange: BottomSheetDurationFilterOptionItem?) {
        // A null range and a range whose durationOption is null both count as no filter.
        if (durationRange?.durationOption == null) {
            with(duration_filter_button) {
                deselect()
                setText(R.string.any_duration)
            }
        } else {
            with(duration_filter_button) {
                select()
                setText(durationRange.title)
            }
        }
    }

    override fun updateIntensityFilter(titleResId: Int, intensityPlaceholderResId: Int, intensities: List<BottomSheetFilterOptionItem>) {
        // titleResId labels the empty case, and intensityPlaceholderResId follows the count when
        // two or more are chosen.
        when (intensities.size) {
            0 -> {
                with(intensity_filter_button) {
                    deselect()
                    setText(titleResId)
                }
            }
            1 -> {
                with(intensity_filter_button) {
                    select()
                    setText(intensities.first().title)
                }
            }
            else -> {
                with(intensity_filter_button) {
                    select()
                    setText(intensities.size.toString() + " " + resources.getString(intensityPlaceholderResId))
                }
            }
        }
    }

    override fun updateEquipmentFilter(equipment: List<FilterEquipmentItem>) {
        when (equipment.size) {
            0 -> {
                with(equipment_filter_button) {
                    deselect()
                    setText(R.string.filter_option_all_equipment)
                }
            }
            1 -> {
                with(equipment_filter_button) {
                    select()
                    setText(equipment.first().name)
                }
            }
            else -> {
                with(equipment_filter_button) {
                    select()
                    // Two or more items show the equipment label, a colon and the count, for
                    // example "Equipment: 5".
                    setText(resources.getString(R.string.equipment) + ": " + equipment.size)
                }
            }
        }
    }

    override fun arrangeFilterButtons() {
        filter_button_container.visible()

        // bringChildToFront moves a child to the end of the container's child order, and both
        // loops below rely on that.
        val filterButtons = listOf(category_filter_button, duration_filter_button, equipment_filter_button, intensity_filter_button)

        // First sort buttons in original order
        for (button in filterButtons) {
            // Puts the four buttons at the end in this listed order, whatever order earlier calls
            // left them in.
            filter_button_container.bringChildToFront(button)
        }

        // Then bring the unselected buttons to the front
        for (button in filterButtons) {
            // Moving only the unselected ones to the end leaves the selected ones first. With
            // duration and intensity selected, the order becomes duration, intensity, category,
            // equipment.
            if (!button.selected) {
                filter_button_container.bringChildToFront(button)
            }
        }

        // Scrolls the bar back to its start so the selected buttons, now first, are in view.
        filter_bar.scrollTo(0, 0)
    }

    override fun showScreen() {
        screen_container.reveal()
    }

    override fun showModuleDisabled() {
        // This state and the two empty states below share one view and only swap its image and
        // text; no image is set here.
        no_content_view.setContentRes(null, R.string.videos_module_disabled)
        no_content_view.setVisibility(View.VISIBLE)
    }

    override fun showNoVideosState() {
        no_content_view.setContentRes(null, R.string.no_videos_empty_state)
        no_content_view.setVisibility(View.VISIBLE)
    }

    override fun showNoSearchResults() {
        no_content_view.setContentRes(R.drawable.ic_no_search_results, R.string.no_videos_for_filters_empty_state)
        // 48dp is converted to pixels for this screen's density and used for the image's height
        // and width.
        val size = 48.dpToPx(this)
        no_content_view.setImageSize(size, size)
        no_content_view.setVisibility(View.VISIBLE)
    }

    override fun hideNoContentView() {
        no_content_view.gone()
    }

    override fun hideLoader() {
        loader.gone()
    }

    override fun hideFilterBar() {
        filter_bar.gone()
    }

    override fun hideSearchBar() {
        search_bar.gone()
    }

    override fun showCategoryFilter(categories: List<BottomSheetFilterOptionItem>, onSelectionChanged: (selectedCategories: List<BottomSheetFilterOptionItem>) -> Unit) {
        showFilterOptionSheet(R.string.filter_category, BottomSheetFilterOptionAdapter.SelectionType.MULTIPLE, categories, onSelectionChanged)
    }

    override fun showDurationFilter(durations: List<BottomSheetFilterOptionItem>, onSelectionChanged: (selectedCategories: List<BottomSheetFilterOptionItem>) -> Unit) {
        showFilterOptionSheet(R.string.filter_duration, BottomSheetFilterOptionAdapter.SelectionType.SINGLE, durations, onSelectionChanged)
    }

    override fun showMultiSelectFilter(titleResId: Int, intensities: List<BottomSheetFilterOptionItem>, onSelectionChanged: (selectedCategories: List<BottomSheetFilterOptionItem>) -> Unit) {
        showFilterOptionSheet(titleResId, BottomSheetFilterOptionAdapter.SelectionType.MULTIPLE, intensities, onSelectionChanged)
    }

    override fun showEquipmentFilter(equipmentSetup: EquipmentFilterSetup) {
        // The listener changes the items of the setup it receives in place before handing that
        // setup to the presenter.
        equipmentFilterFragment.setup(equipmentSetup, object : FilterEquipmentBottomSheetFragment.Listener {
            override fun onEquipmentSelected(equipmentSetup: EquipmentFilterSetup) {

                // When every item is selected, clear the selection so the filter is reset and all items match
                if (equipmentSetup.items.all { equipmentItem -> equipmentItem.isSelected }) {
                    equipmentSetup.items.forEach { equipmentItem ->
                        equipmentItem.isSelected = false
                    }
                }

                presenter.equipmentSetup = equipmentSetup
                // After the reset above, a full selection of 4 items yields no keys, the same as
                // choosing none; otherwise only the keys of selected items are sent.
                presenter.filter.equipmentKeys = equipmentSetup.getSelectedItems().map { equipmentItem -> equipmentItem.key }
                // The filter keys and the stored setup are updated before applyFilters, so the new
                // selection is what gets applied.
                presenter.applyFilters()
                presenter.trackFilterEvent("equipment", AnalyticsEvent.ACTION_FILTER_APPLY)
            }
        })
        equipmentFilterFragment.showBottomSheet(screen_container)
    }

    override fun hideCollections() {
        collection_scroll_view.gone()
    }

    override fun showCollectionScroll() {
        collection_scroll_view.visible()
    }

    override fun showFilteredList() {
        filtered_list.visible()
    }

    override fun hideFilteredList() {
        filtered_list.gone()
    }

    override fun finish() {
        super.finish()

        // Runs on every finish, including the one in onActivityResult, so this screen always
        // leaves with the slide-out animation.
        overridePendingTransition(R.anim.push_in_from_background_right, R.anim.push_out_to_right)
    }

    override fun setSearchQuery(query: String) {
        // Posted to the search bar instead of run at once, so the query is applied on a later pass
        // of the main thread's message queue.
        search_bar.post(SearchQueryPoster(this, query))
    }

    private fun showFilterOptionSheet(titleResId: Int, selectionType: BottomSheetFilterOptionAdapter.SelectionType, categories: List<BottomSheetFilterOptionItem>, onSelectionChanged: (selectedFilterItems: List<BottomSheetFilterOptionItem>) -> Unit) {
        filterOptionFragment.setup(resources.getString(titleResId), selectionType, categories, object : BottomSheetFilterOptionFragment.Listener {
            override fun onItemsSelected(selectedFilterItems: List<BottomSheetFilterOptionItem>) {
                // The sheet is dismissed before the callback runs, and the callback gets only the
                // selected items.
                filterOptionFragment.dismiss()
                onSelectionChanged(selectedFilterItems)
            }
        })
        filterOptionFragment.showBottomSheet(screen_container)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when {
            // Request code 36 with RESULT_OK passes the result and its data unchanged to this
            // screen's caller and closes the screen; every other combination goes to the base
            // class.
            requestCode == 36 && resultCode == Activity.RESULT_OK -> {
                setResult(resultCode, data)
                finish()
            }
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * @param prefilledSearchQuery Query that will be prefilled in the Search Bar when this activity starts.
     */
    class Config(
            val contentType: VideoWorkoutContentType,
            val prefilledSearchQuery: String?,
            val selectedDay: Timestamp = Timestamp.Factory.now(),
            val isPlanningEnabled: Boolean,
            val isMassAssignEnabled: Boolean = false
    ) : Serializable

    /**
     * createIntent is the only code here that writes the extra the config property reads back.
     */
    companion object {
        private const val EXTRA_FLOW_DATA = "extra_flow_data"

        fun createIntent(context: Context, config: Config): Intent =
            Intent(context, VideoWorkoutOverviewActivity::class.java).putExtra(EXTRA_FLOW_DATA, config)
    }
}
