package velrato.android.ui.activity.presentation.screen.activity.history.view.graph

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import velrato.android.activity_core.domain.model.activity.Activity
import velrato.android.common.data.unit.Timestamp
import velrato.android.common.domain.conversion.DateFormatter
import velrato.android.common.extensions.dpToPx
import velrato.android.common.extensions.inflate
import velrato.android.common.extensions.onClick
import velrato.android.ui.activity.presentation.screen.activity.history.view.ActivityHistoryBus
import velrato.android.virtuagym.pro.base54.R

/**
 * The history graph: one card per logged activity with a bar for the value of the active metric,
 * the highest value of all cards filling the bar. [cardPosition] is the highlighted card (-1: none);
 * a click on a card goes to [ActivityHistoryBus.onGraphItemClicked].
 */
abstract class ActivityHistoryGraphAdapter : RecyclerView.Adapter<ActivityHistoryGraphAdapter.ViewHolder>() {

    var graphItems: List<ActivityHistoryGraphItem> = emptyList()
    var cardPosition = -1
    private var filterEnabled = false
    private var activeFilter = 0

    /** The value of metric [filter] (an index the subclass defines) for [activity]. */
    abstract fun value(activity: Activity, filter: Int): Float

    /** [value] of metric [filter] as shown on the card, with its unit. */
    abstract fun format(context: Context, activity: Activity, value: Float, filter: Int): String

    /** Bars and values show only while a metric filter is in force. */
    fun updateFilterState(enabled: Boolean) {
        // Takes effect on the next bind; nothing is redrawn here.
        filterEnabled = enabled
    }

    fun updateActiveCardFilters(filterIndex: Int) {
        // Takes effect on the next bind; nothing is redrawn here.
        activeFilter = filterIndex
    }

    override fun getItemCount() = graphItems.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(parent.inflate(R.layout.item_activity_history_graph))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val activity = graphItems[position].graphActivity
        val context = holder.itemView.context
        val value = value(activity, activeFilter)
        // A bind needs a position, so graphItems is not empty and maxOf has a value. Each bind
        // scans every item.
        val maxValue = graphItems.maxOf { value(it.graphActivity, activeFilter) }
        holder.value.text = if (filterEnabled) format(context, activity, value, activeFilter) else ""
        // Bar height is scaled against the highest value. Example: values 40 and 80 give a 50 dp
        // bar for 40 and 100 dp for 80. A max of 0 or less gives no bar, so there is no division
        // by zero.
        holder.bar.layoutParams.height = if (filterEnabled && maxValue > 0) (MAX_BAR_HEIGHT_DP.dpToPx(context) * value / maxValue).toInt() else 0
        holder.bar.requestLayout()
        holder.date.text = DateFormatter().getDate(DateFormatter.DateFormat._1_JAN, Timestamp(activity.timestamp))
        // The default -1 matches no card.
        holder.itemView.isSelected = position == cardPosition
        // The position is read at click time, not at bind time, so a card that moved after binding
        // still sends its current position.
        holder.itemView.onClick { ActivityHistoryBus.onGraphItemClicked.onNext(holder.bindingAdapterPosition) }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val value: TextView = view.findViewById(R.id.history_graph_value)
        val bar: View = view.findViewById(R.id.history_graph_bar)
        val date: TextView = view.findViewById(R.id.history_graph_date)
    }

    private companion object {
        const val MAX_BAR_HEIGHT_DP = 100
    }
}
