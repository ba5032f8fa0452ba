/*
 * Backs the workout browser screen. While WorkoutFilter is empty, the screen shows collection
 * rows, fetched five at a time as the collection view scrolls, each previewing up to six workouts.
 * Once a query or any filter is set, matching workouts are paged twenty at a time into one list.
 * Every repository read goes through load, which runs the work on the io scheduler, delivers on
 * the main thread and is tracked in subscriptions. view must be assigned before startInitialLoad,
 * which sets up the filter buttons and starts both loads.
 */
package velrato.android.virtuagym.presentation.screen.workout.browser.main.presenter

import android.content.Context
import rx.Single
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription
import velrato.android.activity_core.domain.db.activitydefinition.ActivityDefinitionRepository
import velrato.android.activity_core.domain.model.plandefinition.PlanDefinition
import velrato.android.common.data.analytics.AnalyticsEvent
import velrato.android.common.data.analytics.AnalyticsParameterBuilder
import velrato.android.common.data.analytics.AnalyticsParameterEvent
import velrato.android.common.data.analytics.FirebaseAnalyticsInteractor
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.domain.UserDetails
import velrato.android.common.domain.model.difficulty.Difficulty
import velrato.android.common.domain.model.equipment.FilterEquipmentItem
import velrato.android.common.domain.model.goal.Goal
import velrato.android.common.presentation.screen.equipmentfilter.presenter.EquipmentFilterSetup
import velrato.android.common.presentation.widget.filterbottomsheet.BottomSheetDurationFilterOptionItem
import velrato.android.common.presentation.widget.filterbottomsheet.BottomSheetFilterOptionItem
import velrato.android.common.presentation.widget.filterbottomsheet.DurationRange
import velrato.android.virtuagym.domain.db.workoutplan.PlanDefinitionRepository
import velrato.android.virtuagym.domain.db.workoutplan.WorkoutScheduler
import velrato.android.virtuagym.presentation.adapter.workoutcompact.model.WorkoutPreviewListItem
import velrato.android.virtuagym.presentation.navigation.Navigator
import velrato.android.virtuagym.presentation.screen.workout.browser.main.model.WorkoutFilter
import velrato.android.virtuagym.presentation.screen.workout.browser.overview.model.WorkoutCollectionViewModel
import velrato.android.virtuagym.presentation.screen.workout.editor.model.WorkoutEditorConstructionParameters
import velrato.android.virtuagym.pro.base54.R
import javax.inject.Inject

/**
 * The workout browser: collections while nothing is searched or filtered, else the matching workouts page by
 * page; creating a workout (for a user who may) opens it in the editor, to be scheduled on the selected date.
 */
class WorkoutOverviewPresenter @Inject constructor(
    private val context: Context,
    private val repository: PlanDefinitionRepository,
    private val activityDefinitionRepository: ActivityDefinitionRepository,
    private val userDetails: UserDetails,
    private val navigator: Navigator,
    val scheduler: WorkoutScheduler,
    val analyticsInteractor: FirebaseAnalyticsInteractor
) {

    /**
     * Used by every handler and by every load result, so it must be set before startInitialLoad.
     */
    lateinit var view: View
    /**
     * Collects every load started by load(). Unsubscribing it stops pending results from reaching
     * the view.
     */
    val subscriptions = CompositeSubscription()
    /**
     * One instance, changed in place by the filter handlers and read by repository.search for each
     * page.
     */
    val workoutFilter = WorkoutFilter()
    /**
     * Replaced in startInitialLoad with one item per equipment entry from the repository, the same
     * value used for both constructor arguments.
     */
    var equipmentFilterSetup = EquipmentFilterSetup(emptyList())

    private val goals by lazy { Goal.all(context.resources) }
    /**
     * Ranges are in seconds, for example 15 * 60 = 900. The first option has a null range, so
     * picking it clears the duration filter. These option objects are reused, and their selected
     * flags are reset each time the sheet opens.
     */
    private val durationOptions by lazy {
        listOf(
            duration("any", R.string.any_duration, null),
            duration("under_15", R.string.duration_under_15_minutes, DurationRange(null, 15 * 60)),
            duration("15_30", R.string.duration_15_to_30_minutes, DurationRange(15 * 60, 30 * 60)),
            duration("30_45", R.string.duration_30_to_45_minutes, DurationRange(30 * 60, 45 * 60)),
            duration("over_45", R.string.duration_over_45_minutes, DurationRange(45 * 60, null))
        )
    }
    /**
     * All pages loaded so far for the current filter. Its size is the offset of the next page.
     */
    private val workouts = mutableListOf<WorkoutPreviewListItem>()
    private var loadingPage = false
    /**
     * A full page means there may be more. A shorter page ends paging.
     */
    private var hasMorePages = false
    /**
     * Both the offset for the next findCollections call and the running index given to each new
     * collection row.
     */
    private var collectionCount = 0
    /**
     * Starts true, so applyFilters shows the collection view rather than the no-content view until
     * a collections load has come back.
     */
    private var hasMoreCollections = true
    private var loadingCollections = false

    /**
     * The same permission decides both the creator filter and whether the create button is shown.
     */
    fun startInitialLoad() {
        val canCreate = userDetails.canCreateWorkouts()
        view.setupGoalFilter()
        view.setupDurationFilter()
        // The equipment list is read on the calling thread, not through load.
        equipmentFilterSetup = EquipmentFilterSetup(activityDefinitionRepository.getEquipment().map { FilterEquipmentItem(it, it) })
        // The equipment filter button is only set up when there is at least one equipment item.
        if (equipmentFilterSetup.items.isNotEmpty()) view.setupEquipmentFilter()
        view.setupDifficultyFilter()
        if (canCreate) view.setupCreatorFilter()
        if (canCreate) view.showCreateWorkoutButton() else view.hideCreateWorkoutButton()
        // A prefilled query is stored before applyFilters, so the first display already searches
        // it.
        view.getPrefilledSearchQuery()?.let {
            workoutFilter.query = it
            view.setSearchQuery(it)
        }
        // Both calls start asynchronous loads, so their results may arrive in either order.
        loadCollections()
        applyFilters()
    }

    fun onSearchQueryChanged(query: String) {
        // An unchanged query is ignored, so repeated text events do not restart the search from
        // page one.
        if (query == workoutFilter.query) return
        workoutFilter.query = query
        applyFilters()
    }

    /** Shows the collections while nothing narrows the list, else the first page of matching workouts. */
    fun applyFilters() {
        updateFilterButtons()
        // Clearing resets the paging offset to 0, so loadPage starts again from the first page.
        workouts.clear()
        if (workoutFilter.isEmpty()) {
            view.hideFilteredList()
            view.hideNoContent()
            // No-content is shown only after a collections load has finished with none:
            // collectionCount is 0 and hasMoreCollections is false. Otherwise the collection view
            // is shown, even while it is still loading.
            if (collectionCount == 0 && !hasMoreCollections) view.showNoContent() else view.showCollectionView()
        } else {
            view.hideCollectionView()
            loadPage()
        }
    }

    fun onFilteredListScrolledToBottom() {
        // This guard prevents overlapping page requests and any request after a short page.
        if (!loadingPage && hasMorePages) loadPage()
    }

    fun onCollectionViewScrolled() {
        // The same guard for collections: no new request while one is running or after a short
        // batch.
        if (!loadingCollections && hasMoreCollections) loadCollections()
    }

    private fun loadPage() {
        loadingPage = true
        view.showLoader()
        // The offset is the number of items already held. For example, after two full pages the
        // next request starts at 40.
        load({ repository.search(workoutFilter, workouts.size, PAGE_SIZE) }) { page ->
            loadingPage = false
            view.hideLoader()
            // For example, 20 results means keep paging and 13 means stop. When the total is a
            // multiple of 20, one extra request returns an empty page.
            hasMorePages = page.size == PAGE_SIZE
            workouts += page.map { toListItem(it) }
            // The view gets a snapshot, so later appends do not change a list it already holds.
            view.submitWorkouts(workouts.toList())
            // An empty list after a page shows the no-results view, with the create offer
            // depending on the user's permission.
            if (workouts.isEmpty()) {
                view.hideFilteredList()
                view.showNoFilteredDataView(userDetails.canCreateWorkouts())
            } else {
                view.hideNoContent()
                view.showFilteredList()
            }
        }
    }

    private fun loadCollections() {
        loadingCollections = true
        // Runs on the io thread: one findCollections call, then one findCollectionWorkouts call
        // per collection. Each reads COLLECTION_PREVIEW_SIZE + 1 = 7 workouts, where the seventh
        // only signals that there are more.
        load({
            repository.findCollections(collectionCount, COLLECTION_PAGE_SIZE).map { (id, title) ->
                Triple(id, title, repository.findCollectionWorkouts(id, COLLECTION_PREVIEW_SIZE + 1))
            }
        }) { collections ->
            loadingCollections = false
            // Fewer than five collections in a batch ends further collection loading.
            hasMoreCollections = collections.size == COLLECTION_PAGE_SIZE
            // Indexes continue across batches (0 to 4, then 5 to 9). A row previews the first six
            // workouts, and hasMoreWorkouts is true when seven came back.
            collections.forEach { (id, title, items) ->
                view.addCollection(WorkoutCollectionViewModel(collectionCount++, id, title,
                    items.take(COLLECTION_PREVIEW_SIZE).map { toListItem(it) }, items.size > COLLECTION_PREVIEW_SIZE))
            }
            // Checked against the current filter, so a search started meanwhile is not covered by
            // the empty-state view.
            if (collectionCount == 0 && workoutFilter.isEmpty()) view.showNoContent()
        }
    }

    /** "Show all" or a title tap: the collection's workouts in full. */
    fun onCollectionTitleClicked(collection: WorkoutCollectionViewModel) {
        // Setting a collection id makes the filter non-empty, so applyFilters switches to the
        // paged list of that collection's workouts.
        workoutFilter.collectionId = collection.collectionId
        applyFilters()
    }

    fun onWorkoutListItemClicked(item: WorkoutPreviewListItem) {
        // An existing workout opens with false here. createWorkout passes true.
        navigator.openWorkoutEditor(WorkoutEditorConstructionParameters(item.id, view.getSelectedDate()), false)
    }

    fun createWorkout() {
        if (!userDetails.canCreateWorkouts()) {
            view.showCreateWorkoutBecomePro()
            return
        }
        // Saves a new blank definition (id 0, empty name) owned by the current user, on the
        // calling thread. The id returned by save is then opened in the editor.
        val workoutId = repository.save(PlanDefinition(0, "", creatorId = userDetails.getUserId()))
        navigator.openWorkoutEditor(WorkoutEditorConstructionParameters(workoutId, view.getSelectedDate()), true)
    }

    fun onGoalFilterClicked() {
        // Option ids are goal ids as strings. Each option's selected flag reflects the current
        // filter.
        val options = goals.map { BottomSheetFilterOptionItem(it.id.toString(), it.name, it in workoutFilter.goals) }
        view.showGoalFilter(options) { selected ->
            workoutFilter.goals = goals.filter { goal -> selected.any { it.id == goal.id.toString() } }
            applyFilters()
            trackFilterEvent("goal", AnalyticsEvent.ACTION_FILTER_APPLY)
        }
    }

    fun onLevelFilterClicked() {
        val options = Difficulty.values().map {
            BottomSheetFilterOptionItem(it.name, context.getString(it.titleResId), it in workoutFilter.levels)
        }
        view.showLevelFilter(options) { selected ->
            workoutFilter.levels = Difficulty.values().filter { level -> selected.any { it.id == level.name } }
            applyFilters()
            trackFilterEvent("level", AnalyticsEvent.ACTION_FILTER_APPLY)
        }
    }

    fun onDurationFilterClicked() {
        // Only the option whose range equals the current duration is marked. A null duration marks
        // the "any" option.
        durationOptions.forEach { it.selected = it.durationOption == workoutFilter.duration }
        view.showDurationFilter(durationOptions) { selected ->
            workoutFilter.duration = (selected.firstOrNull() as? BottomSheetDurationFilterOptionItem)?.durationOption
            applyFilters()
            trackFilterEvent("duration", AnalyticsEvent.ACTION_FILTER_APPLY)
        }
    }

    fun onCreatorFilterClicked() {
        val options = listOf(
            BottomSheetFilterOptionItem(CREATOR_ANYONE, context.getString(R.string.creator_anyone), workoutFilter.creatorId == null),
            BottomSheetFilterOptionItem(CREATOR_ME, context.getString(R.string.created_by_me), workoutFilter.creatorId != null)
        )
        view.showCreatorFilter(options) { selected ->
            workoutFilter.creatorId = if (selected.firstOrNull()?.id == CREATOR_ME) userDetails.getUserId() else null
            applyFilters()
            trackFilterEvent("creator", AnalyticsEvent.ACTION_FILTER_APPLY)
        }
    }

    fun trackFilterEvent(filterName: String, action: AnalyticsEvent) {
        analyticsInteractor.trackEvent(action, AnalyticsParameterBuilder().add(AnalyticsParameterEvent.FILTER_NAME, filterName))
    }

    private fun updateFilterButtons() {
        view.updateGoalFilter(workoutFilter.goals)
        // When no range is set, or "any" is chosen, null is passed, so the button shows no
        // selection.
        view.updateDurationFilterButton(durationOptions.firstOrNull { it.durationOption == workoutFilter.duration && it.durationOption != null })
        view.updateEquipmentFilter(workoutFilter.equipmentItems.map { it.name }.toSet())
        view.updateDifficultyFilter(workoutFilter.levels)
        view.setCreatorFilterSelected(workoutFilter.creatorId != null)
        view.setupFilterButtons()
    }

    /**
     * Subtitle example: "3 days · <level title>". The level is used as an index into
     * Difficulty.values(), so it must lie in range.
     */
    private fun toListItem(definition: PlanDefinition) = WorkoutPreviewListItem(
        definition.localId, definition.name,
        context.resources.getQuantityString(R.plurals.day_plural, definition.dayCount, definition.dayCount) +
            " · " + context.getString(Difficulty.values()[definition.level].titleResId)
    )

    private fun duration(id: String, titleResId: Int, range: DurationRange?) =
        BottomSheetDurationFilterOptionItem(id, context.getString(titleResId), range)

    /**
     * Only a success consumer is given to subscribe.
     */
    private fun <T> load(work: () -> T, show: (T) -> Unit) {
        subscriptions.add(Single.fromCallable(work).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(show))
    }

    interface View {
        fun setSearchQuery(query: String)
        fun getPrefilledSearchQuery(): String?
        fun getSelectedDate(): Long
        fun showLoader()
        fun hideLoader()
        fun showCollectionView()
        fun hideCollectionView()
        fun showFilteredList()
        fun hideFilteredList()
        fun showNoContent()
        fun hideNoContent()
        fun showNoFilteredDataView(canCreateWorkout: Boolean)
        fun setCreatorFilterSelected(selected: Boolean)
        fun hideCreateWorkoutButton()
        fun showCreateWorkoutButton()
        fun showBecomeProForView()
        fun showCreateWorkoutBecomePro()
        fun hideSearchBar()
        fun updateGoalFilter(goals: List<Goal>)
        fun updateEquipmentFilter(set: Set<String>)
        fun updateDifficultyFilter(difficulty: List<Difficulty>)
        fun updateDurationFilterButton(selectedFilter: BottomSheetDurationFilterOptionItem?)
        fun showLevelFilter(options: List<BottomSheetFilterOptionItem>, callback: (List<BottomSheetFilterOptionItem>) -> Unit)
        fun showDurationFilter(options: List<BottomSheetFilterOptionItem>, callback: (List<BottomSheetFilterOptionItem>) -> Unit)
        fun showCreatorFilter(options: List<BottomSheetFilterOptionItem>, callback: (List<BottomSheetFilterOptionItem>) -> Unit)
        fun showGoalFilter(options: List<BottomSheetFilterOptionItem>, callback: (List<BottomSheetFilterOptionItem>) -> Unit)
        fun showEquipmentFilter(equipmentFilterSetup: EquipmentFilterSetup)
        fun setupFilterButtons()
        fun setupDurationFilter()
        fun setupGoalFilter()
        fun setupEquipmentFilter()
        fun setupCreatorFilter()
        fun setupDifficultyFilter()
        fun addCollection(collection: WorkoutCollectionViewModel)
        fun removeCollection(collection: WorkoutCollectionViewModel)
        fun updateCollection(collection: WorkoutCollectionViewModel)
        fun submitWorkouts(workouts: List<WorkoutPreviewListItem>)
    }

    /**
     * Sizes for paging (workouts and collections) and for collection previews, plus option ids for
     * the creator sheet.
     */
    private companion object {
        const val PAGE_SIZE = 20
        const val COLLECTION_PAGE_SIZE = 5
        const val COLLECTION_PREVIEW_SIZE = 6
        const val CREATOR_ANYONE = "anyone"
        const val CREATOR_ME = "me"
    }
}
