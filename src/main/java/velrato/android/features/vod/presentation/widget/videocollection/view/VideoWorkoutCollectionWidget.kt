/*
 * Shows one video collection as a titled horizontal row of small workout cards, and forwards taps,
 * "See all" and page requests to a single Listener. When scrolling asks for a page, the widget
 * passes along the collection set by setCollectionInIt and the last visible position. A caller
 * adds the new page with appendWorkouts, which submits the current list plus the new videos.
 * setWorkoutsInIt replaces the list outright.
 */
package velrato.android.features.vod.presentation.widget.videocollection.view

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import velrato.android.common.extensions.onClick
import velrato.android.common.presentation.widget.recyclerview.pagination.RecyclerViewPaginationHandler
import velrato.android.features.vod.presentation.screen.overview.model.VideoWorkoutListItem
import velrato.android.features.vod.presentation.screen.overview.view.VideoWorkoutAdapter
import velrato.android.features.vod.presentation.widget.videocollection.model.VideoOnDemandCollectionItem
import velrato.android.virtuagym.pro.base54.R

/** A collection as a titled horizontal row of videos with "See all"; the row loads more pages as it scrolls. */
class VideoWorkoutCollectionWidget(context: Context) : LinearLayout(context) {

    /**
     * Null until setListener is called, and every callback goes through a safe call, so events
     * that arrive before then are dropped.
     */
    private var listener: Listener? = null
    /**
     * A page request that comes before setCollectionInIt throws
     * UninitializedPropertyAccessException, so the collection must be set before the row can
     * scroll.
     */
    private lateinit var collection: VideoOnDemandCollectionItem

    private val list: RecyclerView
    private val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    /**
     * The adapter's listener is an inner object that reads the listener field when the tap
     * happens, so setListener can be called after construction.
     */
    private val adapter = VideoWorkoutAdapter(VideoWorkoutAdapter.Size.SMALL, object : VideoWorkoutAdapter.Listener {
        override fun onWorkoutClicked(workout: VideoWorkoutListItem) {
            listener?.onWorkoutClicked(workout)
        }
    })

    init {
        orientation = VERTICAL
        inflate(context, R.layout.widget_video_workout_collection, this)
        list = findViewById(R.id.collection_list)
        list.layoutManager = layoutManager
        list.adapter = adapter
        findViewById<TextView>(R.id.collection_see_all).onClick { listener?.onSeeAllClicked() }
        // The handler watches this list through the same horizontal layoutManager, with
        // PAGE_THRESHOLD 3 as its threshold.
        val paginationHandler = RecyclerViewPaginationHandler(list, layoutManager, PAGE_THRESHOLD)
        paginationHandler.listener = object : RecyclerViewPaginationHandler.OnPaginationListener {
            override fun onPageRequested(page: Int) {
                listener?.onLoadNextPage(collection, page, layoutManager.findLastVisibleItemPosition())
            }
        }
        // The page number the handler produces is passed to the listener unchanged.
        paginationHandler.handlePagination()
    }

    fun setWidgetTitle(title: String) {
        findViewById<TextView>(R.id.collection_title).text = title
    }

    fun setCollectionInIt(collection: VideoOnDemandCollectionItem) {
        this.collection = collection
    }

    fun setWorkoutsInIt(workouts: List<VideoWorkoutListItem>) {
        adapter.submitList(workouts)
    }

    fun appendWorkouts(videos: List<VideoWorkoutListItem>) {
        // Builds a new list from the current one plus the new videos rather than changing the list
        // in place. Videos already in the row are not filtered out.
        adapter.submitList(adapter.currentList + videos)
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    interface Listener {
        /**
         * visibleBufferIndex is the last visible position at the time of the request, or
         * RecyclerView.NO_POSITION (-1) if nothing is laid out.
         */
        fun onLoadNextPage(collection: VideoOnDemandCollectionItem, page: Int, visibleBufferIndex: Int)
        fun onWorkoutClicked(workout: VideoWorkoutListItem)
        fun onSeeAllClicked()
    }

    private companion object {
        const val PAGE_THRESHOLD = 3
    }
}
