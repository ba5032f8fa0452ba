package velrato.android.common.presentation.widget.recyclerview.pagination

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Asks its [listener] for the next page when the list is scrolled to within [visibleThreshold] items of
 * its end. The first page (0) is the one the list is filled with; requests start at page 1. A request
 * is made once per list size: the next one waits until the list has grown.
 */
class RecyclerViewPaginationHandler(
    private val recyclerView: RecyclerView,
    private val layoutManager: LinearLayoutManager,
    private val visibleThreshold: Int
) {

    var listener: OnPaginationListener? = null

    private var page = 0
    /**
     * -1 matches no list size, so the first check may request a page.
     */
    private var requestedAtItemCount = -1

    fun handlePagination() {
        // Call this once; each call adds another scroll listener.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val itemCount = layoutManager.itemCount
                // No request is made for an empty list, nor a second one for the same size.
                if (itemCount == 0 || itemCount == requestedAtItemCount) return
                // For example, with 20 items and threshold 5, a request is made once item 15 is
                // the last visible.
                if (layoutManager.findLastVisibleItemPosition() + visibleThreshold >= itemCount) {
                    requestedAtItemCount = itemCount
                    page++
                    listener?.onPageRequested(page)
                }
            }
        })
    }

    /** Starts over at the first page, for a list filled anew. */
    fun reset() {
        page = 0
        requestedAtItemCount = -1
    }

    interface OnPaginationListener {
        fun onPageRequested(page: Int)
    }
}
