/*
 * Adapter delegate for the clear-recent row: it inflates that row's layout into a view holder
 * carrying the shared listener. On each bind it sets the click handler on the clear text.
 */
package velrato.android.virtuagym.presentation.screen.search.view

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import velrato.android.common.extensions.inflate
import velrato.android.common.extensions.onClick
import velrato.android.common.presentation.adapter.ListItem
import velrato.android.common.presentation.adapter.ViewTypeDelegateAdapter
import velrato.android.common.presentation.widget.text.BrandAwareTextView
import velrato.android.virtuagym.pro.base54.R

class ExploreSearchClearRecentItemDelegateAdapter(
    var listener: ExploreSearchClearRecentItemViewHolder.Listener,
) : ViewTypeDelegateAdapter {

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val layout = parent.inflate(R.layout.view_holder_explore_search_clear_recent_item)
        return ExploreSearchClearRecentItemViewHolder(layout, listener)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: ListItem) {
        // Nothing from the item is bound; each bind sets a fresh click listener built around the
        // current view holder.
        val viewHolder = holder as ExploreSearchClearRecentItemViewHolder
        val clearRecentText = holder.itemView.findViewById<BrandAwareTextView>(R.id.clear_recent_text)
        clearRecentText.onClick(ClearRecentItemClickListener(viewHolder))
    }
}
