/*
 * Pages exercises from the repository using the model's search and filters, keeps track of the
 * user's picks across reloads, and turns those picks into a result for the screen.
 * reloadActivities cancels pending loads and starts again at offset 0. loadNextPage continues from
 * loadedCount until a short page shows the end has been reached. Both go through loadPage, which
 * queries on the io scheduler and delivers results on the main thread. view must be assigned
 * before any of these are called.
 */
package velrato.android.ui.activity.presentation.screen.activity.browser.presenter

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription
import velrato.android.activity_core.domain.db.activitydefinition.ActivityDefinitionRepository
import velrato.android.common.data.analytics.AnalyticsEvent
import velrato.android.common.data.analytics.AnalyticsParameterBuilder
import velrato.android.common.data.analytics.AnalyticsParameterEvent
import velrato.android.common.data.analytics.FirebaseAnalyticsInteractor
import velrato.android.common.domain.model.difficulty.Difficulty
import velrato.android.common.domain.model.equipment.FilterEquipmentItem
import velrato.android.common.presentation.resource.ResourceRetriever
import velrato.android.common.presentation.screen.equipmentfilter.presenter.EquipmentFilterSetup
import velrato.android.common.presentation.widget.filterbottomsheet.BottomSheetFilterOptionItem
import velrato.android.ui.activity.presentation.screen.activity.browser.model.ActivityBrowserItem
import velrato.android.ui.activity.presentation.screen.activity.browser.model.ActivityBrowserModel
import velrato.android.ui.activity.presentation.screen.activity.browser.view.ActivityBrowserResult
import velrato.android.ui.activity.presentation.screen.activity.browser.view.ActivityBrowserView
import javax.inject.Inject

/**
 * The exercise library, [PAGE_SIZE] exercises a page, narrowed by the [model]'s search and filters, and the
 * exercises picked from it.
 */
class ActivityBrowserPresenter @Inject constructor(
    private val repository: ActivityDefinitionRepository,
    val analyticsInteractor: FirebaseAnalyticsInteractor,
    val resourceRetriever: ResourceRetriever
) {

    lateinit var view: ActivityBrowserView

    val model = ActivityBrowserModel()
    val subscriptions = CompositeSubscription()

    var equipmentFilterSetup = EquipmentFilterSetup(emptyList())
    /**
     * Each option's id is the Difficulty's ordinal as a string, for example "0" for the first
     * level, and its title is that level's localized name.
     */
    var levelFilterOptions: List<BottomSheetFilterOptionItem> =
        Difficulty.values().map { BottomSheetFilterOptionItem(it.ordinal.toString(), resourceRetriever.getString(it.titleResId)) }

    /**
     * An insertion-ordered map keyed by definition id holds one entry per exercise and keeps picks
     * in the order they were made, which is the id order confirmSelection hands on.
     */
    private val selected = LinkedHashMap<Long, ActivityBrowserItem>()
    val selectedItems: Collection<ActivityBrowserItem>
        get() = selected.values

    /**
     * loading prevents overlapping page loads, loadedCount is the offset of the next page, and
     * endReached stops paging after a page shorter than PAGE_SIZE.
     */
    private var loading = false
    private var loadedCount = 0
    private var endReached = false

    /** Shows the first page anew, for the current search and filters. */
    fun reloadActivities() {
        // Unsubscribing pending loads drops their results, and through doOnUnsubscribe it resets
        // loading so the new load isn't skipped.
        subscriptions.clear()
        view.showLoader()
        subscriptions.add(loadPage(0).subscribe { items ->
            loadedCount = items.size
            // A page of 30 leaves paging open and a page of 12 marks the end. A total that is an
            // exact multiple of 30 needs one more, empty, page before the end is detected.
            endReached = items.size < PAGE_SIZE
            view.hideLoader()
            view.setItems(items)
            if (items.isEmpty()) {
                view.hideList()
                view.showNoContent()
            } else {
                view.hideNoContent()
                view.showList()
                view.scrollListToTop()
            }
        })
    }

    fun loadNextPage() {
        // Does nothing while any load is running or after the last short page. reloadActivities
        // has no such guard and replaces pending loads instead.
        if (loading || endReached) return
        // The offset is the count loaded so far, so after two pages of 30 the next page starts at
        // 60.
        subscriptions.add(loadPage(loadedCount).subscribe { items ->
            loadedCount += items.size
            endReached = items.size < PAGE_SIZE
            if (items.isNotEmpty()) view.appendItems(items)
        })
    }

    private fun loadPage(offset: Int): Observable<List<ActivityBrowserItem>> {
        // Set on the calling thread before subscription. It is reset only when the subscription
        // ends, either on completion or when subscriptions are cleared.
        loading = true
        // The ALL_EQUIPMENT marker is turned into null for the search.
        val equipment = model.equipmentId.takeIf { it != ActivityBrowserModel.ALL_EQUIPMENT }
        // fromCallable delays the query until subscription, so it runs on the io scheduler and
        // reads the model's filters at that moment. Items whose id is already picked come back
        // marked selected and replace the old entry in the map, so a later deselect acts on the
        // instance that is shown.
        return Observable.fromCallable {
            repository.search(model.searchQuery, model.muscleGroupId, equipment, model.levels, model.showOnlyCardio, offset, PAGE_SIZE)
        }
            .map { definitions ->
                definitions.map { ActivityBrowserItem(it.id, it.name, it.primaryMuscles, selected.containsKey(it.id)) }
                    .onEach { item -> if (item.selected) selected[item.activityId] = item }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnUnsubscribe { loading = false }
    }

    fun onSearchQueryChanged(query: String) {
        model.searchQuery = query
        reloadActivities()
    }

    fun onMuscleFilterClicked() {
        view.showMuscleFilterSheet(model.muscleGroupId)
    }

    fun onEquipmentFilterClicked() {
        if (equipmentFilterSetup.items.isEmpty()) {
            // Equipment is read from the repository synchronously, and only on the first open.
            // Each name serves as both id and title.
            equipmentFilterSetup = EquipmentFilterSetup(repository.getEquipment().map { FilterEquipmentItem(it, it) })
        }
        view.showEquipmentFilterSheet(equipmentFilterSetup)
    }

    fun onLevelFilterClicked() {
        view.showLevelFilterSheet(levelFilterOptions)
    }

    fun trackFilterEvent(filterType: String, action: AnalyticsEvent) {
        analyticsInteractor.trackEvent(action, AnalyticsParameterBuilder().add(AnalyticsParameterEvent.FILTER_NAME, filterType))
    }

    fun selectItem(item: ActivityBrowserItem) {
        item.selected = true
        selected[item.activityId] = item
        // Picking an id that is already in the map overwrites its entry without changing the
        // count.
        view.updateActionButtonText(selected.size)
        view.showActionButtons()
    }

    fun deselectItem(item: ActivityBrowserItem) {
        item.selected = false
        selected.remove(item.activityId)
        // The action buttons hide only when the last pick is removed. Otherwise only the count on
        // them changes.
        if (selected.isEmpty()) {
            view.hideActionButtons()
        } else {
            view.updateActionButtonText(selected.size)
        }
    }

    /** Without a day the day is picked first, then the users where the flow needs them. */
    fun onActionButtonClicked() {
        when {
            view.getFlowConfig().timestamp == null -> view.showDatePicker()
            view.getFlowConfig().requiresUserSelection -> view.navigateIfPremium()
            else -> confirmSelection()
        }
    }

    fun confirmSelection() {
        val selection = ActivityBrowserResult.Selection(view.getFlowConfig(), selectedItems.map { it.activityId })
        view.finishWithResult(ActivityBrowserResult(selection = selection))
    }

    companion object {
        const val PAGE_SIZE = 30
    }
}
