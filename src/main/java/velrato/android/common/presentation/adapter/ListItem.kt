package velrato.android.common.presentation.adapter

/** A row of a list: each kind of row is its own ListItem type, told apart by its view type and id. */
interface ListItem {
    /**
     * Kinds that keep the default share view type 0.
     */
    fun getItemViewType(): Int = 0

    /**
     * -1 is RecyclerView.NO_ID, meaning the row has no stable id.
     */
    fun getItemId(): Long = -1L
}
