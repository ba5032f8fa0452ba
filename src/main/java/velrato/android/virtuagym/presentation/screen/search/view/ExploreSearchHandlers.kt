/*
 * Small adapters that pass search bar and list events on to the presenter of the
 * ExploreSearchActivity they hold.
 */
package velrato.android.virtuagym.presentation.screen.search.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import velrato.android.virtuagym.presentation.screen.search.model.ExploreSearchListHeaderItem
import velrato.android.virtuagym.presentation.screen.search.model.ExploreSearchListResultItem

/** Each change of the query in the search bar goes to the presenter. */
class ExploreSearchActivityFieldSearchListener(private val activity: ExploreSearchActivity) : ExploreSearchBar.Listener {
    override fun onSearchQueryChanged(query: String) = activity.presenter.onSearchQueryChanged(query)
}

/**
 * Forwards a tap on a result or recent row.
 */
class ExploreSearchItemClickHandler(private val activity: ExploreSearchActivity) {
    fun onItemClicked(item: ExploreSearchListResultItem) = activity.presenter.onItemClicked(item)
}

class ExploreSearchClearRecentHandler(private val activity: ExploreSearchActivity) : ExploreSearchClearRecentItemViewHolder.Listener {
    override fun onClearRecentClicked() = activity.presenter.onClearRecentClicked()
}

/**
 * Forwards a tap on a section's load more action with that section's kind.
 */
class ExploreSearchLoadMoreHandler(private val activity: ExploreSearchActivity) {
    fun onLoadMoreClicked(headerType: ExploreSearchListHeaderItem.HeaderType) = activity.presenter.onLoadMoreClicked(headerType)
}

/**
 * Holds the listener that ClearRecentItemClickListener calls on a tap of the clear-recent row.
 */
class ExploreSearchClearRecentItemViewHolder(itemView: View, val listener: Listener) : RecyclerView.ViewHolder(itemView) {
    interface Listener {
        fun onClearRecentClicked()
    }
}

/** A tap on the clear-recent row of [viewHolder] goes to its listener. */
class ClearRecentItemClickListener(private val viewHolder: ExploreSearchClearRecentItemViewHolder) : () -> Unit {
    override fun invoke() = viewHolder.listener.onClearRecentClicked()
}
