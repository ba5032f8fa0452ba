/*
 * Shows the search list by handing each row to a delegate picked by the item's view type, which
 * indexes straight into delegates. setItems replaces the whole list and redraws it, and stable ids
 * come from each item's getItemId. Taps on results and on a header's load more action go to the
 * handlers passed in.
 */
package velrato.android.virtuagym.presentation.screen.search.view

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import velrato.android.common.extensions.gone
import velrato.android.common.extensions.inflate
import velrato.android.common.extensions.onClick
import velrato.android.common.extensions.visible
import velrato.android.common.presentation.adapter.ListItem
import velrato.android.common.presentation.adapter.ViewTypeDelegateAdapter
import velrato.android.common.presentation.image.loader.ImageQualityPath
import velrato.android.virtuagym.data.injection.Injector
import velrato.android.virtuagym.presentation.screen.search.model.ExploreSearchListHeaderItem
import velrato.android.virtuagym.presentation.screen.search.model.ExploreSearchListResultItem
import velrato.android.virtuagym.pro.base54.R

/** The explore search list: section headers (0), result and recent rows (1) and the clear-recent row (2). */
class ExploreSearchResultAdapter(
    private val itemClick: ExploreSearchItemClickHandler,
    clearRecent: ExploreSearchClearRecentHandler,
    private val loadMore: ExploreSearchLoadMoreHandler,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var items: List<ListItem> = emptyList()

    /**
     * The index in this list is the view type, so the order must match what the items return: 0
     * for headers, 1 for results, 2 for the clear-recent row.
     */
    private val delegates = listOf(HeaderDelegate(), ResultDelegate(), ExploreSearchClearRecentItemDelegateAdapter(clearRecent))

    init {
        // Stable ids must be distinct per row; headers use -100 to -94 by kind and the
        // clear-recent row -1.
        setHasStableIds(true)
    }

    fun setItems(items: List<ListItem>) {
        this.items = items
        // Every row is rebound on each update, with no diffing.
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) = items[position].getItemViewType()

    override fun getItemId(position: Int) = items[position].getItemId()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = delegates[viewType].onCreateViewHolder(parent)

    /**
     * The holder's own view type picks the delegate, matching the one that created it.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
        delegates[holder.itemViewType].onBindViewHolder(holder, items[position])

    private inner class HeaderDelegate : ViewTypeDelegateAdapter {
        override fun onCreateViewHolder(parent: ViewGroup) =
            object : RecyclerView.ViewHolder(parent.inflate(R.layout.view_holder_explore_search_header)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: ListItem) {
            item as ExploreSearchListHeaderItem
            holder.itemView.findViewById<TextView>(R.id.title).text = item.title
            val action = holder.itemView.findViewById<TextView>(R.id.action)
            // Visibility and the click target are set on every bind, since a recycled holder may
            // last have shown another section.
            if (item.isActionVisible) action.visible() else action.gone()
            action.text = item.actionText
            action.onClick { loadMore.onLoadMoreClicked(item.headerType) }
        }
    }

    private inner class ResultDelegate : ViewTypeDelegateAdapter {
        private val imageLoader = Injector.obtain().imageLoader()

        override fun onCreateViewHolder(parent: ViewGroup) =
            object : RecyclerView.ViewHolder(parent.inflate(R.layout.view_holder_explore_search_result)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: ListItem) {
            item as ExploreSearchListResultItem
            val view = holder.itemView
            view.findViewById<TextView>(R.id.title).text = item.title
            // Blank parts are left out of the joined line, e.g. label Yoga with subtitle Tomorrow
            // gives Yoga · Tomorrow, and an empty label gives just Tomorrow.
            view.findViewById<TextView>(R.id.subtitle).text = listOf(item.label, item.subtitle).filter { it.isNotBlank() }.joinToString(" · ")
            view.findViewById<View>(R.id.pro_label).visibility = if (item.isPro) View.VISIBLE else View.GONE
            val image = view.findViewById<ImageView>(R.id.image)
            // Without an image the fallback drawable is set directly; with one it also serves as
            // the placeholder while loading.
            if (item.imageUrl.isBlank()) {
                image.setImageResource(R.drawable.ic_no_search_results)
            } else {
                imageLoader.load(item.imageUrl, ImageQualityPath.ACTIVITY_THUMB_180_180).placeholder(R.drawable.ic_no_search_results)
                    .fit().centerCrop().into(image)
            }
            view.onClick { itemClick.onItemClicked(item) }
        }
    }
}
