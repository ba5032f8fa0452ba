package velrato.android.virtuagym.presentation.screen.progress.bodycomposition.view.chart

import android.content.Context
import android.util.AttributeSet
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.PieData

/** The body composition as a pie chart (drawn at once: nothing asks for [animate] yet). */
class BodyCompositionChart(context: Context, attrs: AttributeSet) : PieChart(context, attrs) {

    fun setChartData(items: List<PieChartItem>, animate: Boolean) {
        // Replaces all data; the next line redraws at once.
        data = PieData(PieChartDataSet.create(items))
        invalidate()
    }
}
