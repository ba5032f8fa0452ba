/*
 * Turns pie chart items into one MPAndroidChart data set, with one slice per item.
 */
package velrato.android.virtuagym.presentation.screen.progress.bodycomposition.view.chart

import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry

object PieChartDataSet {

    /** The items as slices in their colours, [distanceFromCenter] apart. */
    fun create(items: List<PieChartItem>, distanceFromCenter: Float = 0f): PieDataSet {
        // Slice i takes item i's colour, and the set has an empty label.
        val dataSet = PieDataSet(items.map { PieEntry(it.value) }, "")
        dataSet.setColors(items.map { it.color })
        dataSet.setSliceSpace(distanceFromCenter)
        return dataSet
    }
}
