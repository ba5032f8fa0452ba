package velrato.android.common.presentation.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** Creates and binds the rows of one kind of [ListItem] in a list that mixes kinds. */
interface ViewTypeDelegateAdapter {
    fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder
    /**
     * [item] is a row of this delegate's view type; the delegate casts it to its own kind.
     */
    fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: ListItem)
}
