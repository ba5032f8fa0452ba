/*
 * Drives the video overview for the content type in the view's config. startInitialLoad reads the
 * filter options and the first page of each collection from the repository, or shows the empty
 * state when there are no videos. Every filter handler writes its part into the one shared filter
 * and calls applyFilters. applyFilters either returns to the collections or shows the first page
 * of search results, and later pages come through onLoadNextPage. All reads call the repository
 * directly, on the calling thread.
 */
package velrato.android.features.vod.presentation.screen.overview.presenter

import android.content.Context
import velrato.android.common.data.analytics.AnalyticsEvent
import velrato.android.common.data.analytics.AnalyticsParameterBuilder
import velrato.android.common.data.analytics.AnalyticsParameterEvent
import velrato.android.common.data.analytics.AnalyticsScreen
import velrato.android.common.data.analytics.FirebaseAnalyticsInteractor
import velrato.android.common.domain.UserDetails
import velrato.android.common.domain.model.club.ClubFeatures
import velrato.android.common.domain.model.equipment.FilterEquipmentItem
import velrato.android.common.presentation.screen.equipmentfilter.presenter.EquipmentFilterSetup
import velrato.android.common.presentation.widget.dialog.DialogFactory
import velrato.android.common.presentation.widget.filterbottomsheet.BottomSheetDurationFilterOptionItem
import velrato.android.common.presentation.widget.filterbottomsheet.BottomSheetFilterOptionItem
import velrato.android.common.presentation.widget.filterbottomsheet.DurationRange
import velrato.android.features.vod.domain.db.VideoWorkoutRepository
import velrato.android.features.vod.domain.model.VideoWorkoutFilter
import velrato.android.features.vod.domain.model.VideoWorkoutIntensity
import velrato.android.features.vod.presentation.screen.overview.model.VideoWorkoutContentType
import velrato.android.features.vod.presentation.screen.overview.model.VideoWorkoutListItem
import velrato.android.features.vod.presentation.screen.overview.view.VideoWorkoutOverviewActivity
import velrato.android.features.vod.presentation.widget.videocollection.model.VideoOnDemandCollectionItem
import velrato.android.virtuagym.pro.base54.R
import javax.inject.Inject

/**
 * Browses the videos of one content type: the collections while no filter is set, else the paged list
 * of the videos that match the search and the filters.
 */
class VideoWorkoutOverviewPresenter @Inject constructor(
    private val context: Context,
    private val repository: VideoWorkoutRepository,
    private val analyticsInteractor: FirebaseAnalyticsInteractor,
    val userDetails: UserDetails,
    val clubFeatures: ClubFeatures,
    private val dialogFactory: DialogFactory
) {

    /**
     * Must be set before any other call, since contentType and every result go through it.
     */
    lateinit var view: View

    /**
     * This one filter is shared by search, every filter sheet and "See all". Each handler replaces
     * only its own part.
     */
    val filter = VideoWorkoutFilter()
    /**
     * Stays empty until startInitialLoad reads the equipment of the content type.
     */
    var equipmentSetup = EquipmentFilterSetup(emptyList())

    /**
     * Each option's id is the category id as text, which the category handler turns back with
     * toLong.
     */
    private var categoryOptions: List<BottomSheetFilterOptionItem> = emptyList()
    /**
     * Each option's id is the intensity's enum name, which the intensity handler turns back with
     * valueOf.
     */
    private var intensityOptions: List<BottomSheetFilterOptionItem> = emptyList()
    /**
     * Built lazily on first use because the titles need context strings. Bounds are seconds, for
     * example 15 * 60 = 900. With the repository's inclusive minimum and exclusive maximum, a
     * 900-second video falls under "15_30" only. "any" has a null range, which clears the duration
     * restriction.
     */
    private val durationOptions: List<BottomSheetDurationFilterOptionItem> by lazy {
        listOf(
            durationOption("any", R.string.any_duration, null),
            durationOption("under_15", R.string.duration_under_15_minutes, DurationRange(null, 15 * 60)),
            durationOption("15_30", R.string.duration_15_to_30_minutes, DurationRange(15 * 60, 30 * 60)),
            durationOption("30_45", R.string.duration_30_to_45_minutes, DurationRange(30 * 60, 45 * 60)),
            durationOption("over_45", R.string.duration_over_45_minutes, DurationRange(45 * 60, null))
        )
    }
    /**
     * Holds only the collections that had videos on load. An index in this list is the row
     * position passed to appendToCollection.
     */
    private var collections: List<VideoOnDemandCollectionItem> = emptyList()

    /**
     * Read through the view each time, so view must already be set.
     */
    private val contentType: VideoWorkoutContentType
        get() = view.config.contentType

    fun startInitialLoad() {
        // Without videos of this type, the screen shows the empty state and returns before any
        // filter or collection is read.
        if (!repository.hasVideos(contentType)) {
            view.hideCollections()
            view.hideFilteredList()
            view.hideFilterBar()
            view.hideSearchBar()
            view.hideLoader()
            view.showNoVideosState()
            view.showScreen()
            return
        }

        // Each filter button is initialised only when the catalogue has options for it.
        categoryOptions = repository.getCategories(contentType).map { BottomSheetFilterOptionItem(it.id.toString(), it.name) }
        if (categoryOptions.isNotEmpty()) view.initCategoryFilter()
        intensityOptions = repository.getIntensities(contentType).map { BottomSheetFilterOptionItem(it.name, context.getString(it.titleResId)) }
        if (intensityOptions.isNotEmpty()) view.initIntensityFilter()
        equipmentSetup = EquipmentFilterSetup(repository.getEquipment(contentType).map { FilterEquipmentItem(it.key, it.name) })
        if (equipmentSetup.items.isNotEmpty()) view.initEquipmentFilter()
        // Runs after all options are set, so the buttons reflect them.
        updateFilterButtons()

        // Loads the first page of every collection, one query each, and drops collections that
        // return no videos.
        collections = repository.getCollections(contentType)
            .map { VideoOnDemandCollectionItem(it.id, it.title, repository.getCollectionVideos(it.id, 0, COLLECTION_PAGE_SIZE)) }
            .filter { it.items.isNotEmpty() }
        view.showCollections(collections)
        view.hideNoContentView()
        view.hideFilteredList()
        view.showCollectionScroll()
        view.hideLoader()
        view.showScreen()

        // Only a non-blank prefilled query is passed to the view, after the screen is shown.
        view.config.prefilledSearchQuery?.takeIf { it.isNotBlank() }?.let { view.setSearchQuery(it) }
    }

    /**
     * Each change of the query runs a new search from the first page.
     */
    fun onSearchQueryChanged(query: String) {
        filter.searchQuery = query
        applyFilters()
    }

    /** Shows the first page of the matching videos, or the collections again once no filter is left. */
    fun applyFilters() {
        // The filter buttons are updated on both paths, including when the filter has become
        // empty.
        updateFilterButtons()
        if (filter.isEmpty()) {
            view.hideNoContentView()
            view.hideFilteredList()
            view.showCollectionScroll()
            return
        }
        // Always page 0, so the shown list restarts with the first PAGE_SIZE results.
        val videos = repository.search(contentType, filter, 0, PAGE_SIZE)
        view.hideCollections()
        view.setWorkouts(videos)
        // With no match, the list is hidden and the no-results state is shown in its place.
        if (videos.isEmpty()) {
            view.hideFilteredList()
            view.showNoSearchResults()
        } else {
            view.hideNoContentView()
            view.showFilteredList()
        }
    }

    /**
     * Page 1 is the second page because applyFilters already loaded offset 0. For example, page 2
     * reads offset 40, the 41st to 60th videos. An empty page appends nothing.
     */
    fun onLoadNextPage(page: Int) {
        val videos = repository.search(contentType, filter, page * PAGE_SIZE, PAGE_SIZE)
        if (videos.isNotEmpty()) view.appendWorkouts(videos)
    }

    fun onLoadNextCollectionPage(page: Int, @Suppress("UNUSED_PARAMETER") visibleBufferIndex: Int, collection: VideoOnDemandCollectionItem) {
        // A collection not in the list is ignored, so no page is loaded for it.
        val position = collections.indexOf(collection)
        if (position < 0) return
        // The first page came from startInitialLoad, so page 1 reads offset 10 with
        // COLLECTION_PAGE_SIZE 10.
        val videos = repository.getCollectionVideos(collection.id, page * COLLECTION_PAGE_SIZE, COLLECTION_PAGE_SIZE)
        if (videos.isNotEmpty()) view.appendToCollection(position, videos)
    }

    /** "See all": the collection's videos in the paged list, narrowed further by any filter set. */
    fun onCollectionSeeAllClicked(collection: VideoOnDemandCollectionItem) {
        filter.collectionId = collection.id
        applyFilters()
    }

    /**
     * Opening a video only shows a message dialog.
     */
    fun onWorkoutClicked(@Suppress("UNUSED_PARAMETER") workout: VideoWorkoutListItem) {
        // The video's detail screen (planning or adding it, request 36) is not part of the app yet: it says so.
        dialogFactory.createMessageDialog(R.string.video_workout_screen_unavailable).show()
    }

    fun onCategoryFilterClicked() {
        // The selection replaces the category ids, and an empty selection removes the category
        // restriction.
        view.showCategoryFilter(categoryOptions) { selected ->
            filter.categoryIds = selected.map { it.id.toLong() }
            applyFilters()
            trackFilterEvent("category", AnalyticsEvent.ACTION_FILTER_APPLY)
        }
    }

    fun onDurationFilterClicked() {
        // Only the first selected option counts. Choosing "any", or nothing, sets duration to
        // null.
        view.showDurationFilter(durationOptions) { selected ->
            filter.duration = (selected.firstOrNull() as? BottomSheetDurationFilterOptionItem)?.durationOption
            applyFilters()
            trackFilterEvent("duration", AnalyticsEvent.ACTION_FILTER_APPLY)
        }
    }

    fun onIntensityFilterClicked() {
        // The selected ids are enum names, turned back with valueOf.
        view.showMultiSelectFilter(R.string.filter_intensity, intensityOptions) { selected ->
            filter.intensities = selected.map { VideoWorkoutIntensity.valueOf(it.id) }
            applyFilters()
            trackFilterEvent("intensity", AnalyticsEvent.ACTION_FILTER_APPLY)
        }
    }

    fun onEquipmentFilterClicked() {
        view.showEquipmentFilter(equipmentSetup)
    }

    fun trackScreenView() {
        // The screen is tracked as the VOD or the club overview according to the content type.
        analyticsInteractor.trackScreen(
            if (contentType == VideoWorkoutContentType.VOD_VIDEO) AnalyticsScreen.VIDEO_ON_DEMAND_OVERVIEW else AnalyticsScreen.CLUB_VIDEO_OVERVIEW
        )
    }

    fun trackFilterEvent(filterName: String, action: AnalyticsEvent) {
        analyticsInteractor.trackEvent(action, AnalyticsParameterBuilder().add(AnalyticsParameterEvent.FILTER_NAME, filterName))
    }

    /**
     * The buttons show the options' selected flags, not the filter fields. arrangeFilterButtons
     * runs last, after every button is updated.
     */
    private fun updateFilterButtons() {
        view.updateCategoryFilter(categoryOptions.filter { it.selected })
        view.updateDurationFilter(durationOptions.firstOrNull { it.selected })
        view.updateIntensityFilter(R.string.filter_intensity, R.string.intensities, intensityOptions.filter { it.selected })
        view.updateEquipmentFilter(equipmentSetup.getSelectedItems())
        view.arrangeFilterButtons()
    }

    private fun durationOption(id: String, titleResId: Int, range: DurationRange?) =
        BottomSheetDurationFilterOptionItem(id, context.getString(titleResId), range)

    interface View {
        val config: VideoWorkoutOverviewActivity.Config
        fun initCategoryFilter()
        fun initIntensityFilter()
        fun initEquipmentFilter()
        fun showCollections(collections: List<VideoOnDemandCollectionItem>)
        fun appendToCollection(position: Int, videos: List<VideoWorkoutListItem>)
        fun setWorkouts(workouts: List<VideoWorkoutListItem>)
        fun appendWorkouts(workouts: List<VideoWorkoutListItem>)
        fun updateCategoryFilter(categories: List<BottomSheetFilterOptionItem>)
        fun updateDurationFilter(durationRange: BottomSheetDurationFilterOptionItem?)
        fun updateIntensityFilter(titleResId: Int, intensityPlaceholderResId: Int, intensities: List<BottomSheetFilterOptionItem>)
        fun updateEquipmentFilter(equipment: List<FilterEquipmentItem>)
        fun arrangeFilterButtons()
        fun showCategoryFilter(categories: List<BottomSheetFilterOptionItem>, onSelectionChanged: (selectedCategories: List<BottomSheetFilterOptionItem>) -> Unit)
        fun showDurationFilter(durations: List<BottomSheetFilterOptionItem>, onSelectionChanged: (selectedCategories: List<BottomSheetFilterOptionItem>) -> Unit)
        fun showMultiSelectFilter(titleResId: Int, intensities: List<BottomSheetFilterOptionItem>, onSelectionChanged: (selectedCategories: List<BottomSheetFilterOptionItem>) -> Unit)
        fun showEquipmentFilter(equipmentSetup: EquipmentFilterSetup)
        fun showScreen()
        fun showModuleDisabled()
        fun showNoVideosState()
        fun showNoSearchResults()
        fun hideNoContentView()
        fun hideLoader()
        fun hideFilterBar()
        fun hideSearchBar()
        fun hideCollections()
        fun showCollectionScroll()
        fun showFilteredList()
        fun hideFilteredList()
        fun setSearchQuery(query: String)
    }

    private companion object {
        /**
         * PAGE_SIZE pages the searched list, and COLLECTION_PAGE_SIZE pages each collection row.
         */
        const val PAGE_SIZE = 20
        const val COLLECTION_PAGE_SIZE = 10
    }
}
