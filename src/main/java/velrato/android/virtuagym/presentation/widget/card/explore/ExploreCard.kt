package velrato.android.virtuagym.presentation.widget.card.explore

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import velrato.android.virtuagym.pro.base54.R

/**
 * A card of the home "Explore" tab: a title over the names of what it offers. Its [presenter] loads
 * them once through the card's [loader] and again when refreshed.
 */
abstract class ExploreCard(context: Context, attrs: AttributeSet?, @StringRes titleRes: Int) : LinearLayout(context, attrs) {

    val presenter = Presenter()

    protected val titleView = TextView(context)

    protected val itemsView = TextView(context)

    init {
        orientation = VERTICAL
        // This is 16dp in pixels: at density 2.0 it is 32px.
        val padding = (16 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
        addView(titleView.apply {
            setText(titleRes)
            textSize = 18f
        })
        addView(itemsView)
    }

    /** The names of what the card offers, from its feature's local store. */
    abstract fun loader(): () -> List<String>

    /**
     * A resume reuses the cached list when there is one.
     */
    fun onResume() = presenter.loadData(false)

    fun onPause() = Unit

    inner class Presenter {
        /** The card's source once it has loaded (null: never loaded). */
        var interactor: (() -> List<String>)? = null
        var loadedItems: List<String>? = null

        fun loadData(force: Boolean) {
            // force drops only the cached list; the interactor is kept, so the same source is
            // asked again.
            if (force) loadedItems = null
            internalRefresh()
        }

        fun internalRefresh() {
            // A cleared interactor (a pull to refresh) loads anew instead of showing the old list.
            val source = interactor ?: loader().also { interactor = it; loadedItems = null }
            // A cached list wins, and the source runs only when nothing is cached.
            val items = loadedItems ?: source()
            loadedItems = items
            showItems(items)
        }
    }

    protected open fun showItems(items: List<String>) {
        // An empty list shows the empty-state text instead of a blank view.
        itemsView.text = if (items.isEmpty()) context.getString(R.string.explore_card_empty) else items.joinToString("\n")
    }
}
