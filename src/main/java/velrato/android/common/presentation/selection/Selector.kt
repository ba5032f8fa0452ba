package velrato.android.common.presentation.selection

/** Something a list lets the user select. */
interface Selectable {
    var selected: Boolean
}

/** The items selected in a list; [onSelectionChanged] hears every change. */
class Selector {
    private val items = mutableListOf<Selectable>()
    var onSelectionChanged: (() -> Unit)? = null

    /**
     * This is a copy, so changing the returned list doesn't change the selection.
     */
    val selectedItems: List<Selectable>
        get() = items.toList()

    fun hasSelectedItems() = items.isNotEmpty()

    fun select(item: Selectable) {
        item.selected = true
        // Selecting an item twice keeps one entry but still notifies.
        if (item !in items) items += item
        onSelectionChanged?.invoke()
    }

    fun deselect(item: Selectable) {
        item.selected = false
        items.remove(item)
        onSelectionChanged?.invoke()
    }

    fun clearSelection() {
        // With nothing selected there is no change, so no notification.
        if (items.isEmpty()) return
        items.forEach { it.selected = false }
        items.clear()
        onSelectionChanged?.invoke()
    }
}
