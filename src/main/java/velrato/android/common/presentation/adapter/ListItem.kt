package velrato.android.common.presentation.adapter

/** A row of a list: each kind of row is its own ListItem type. */
interface ListItem
