package velrato.android.virtuagym.presentation.screen.progress.bodycomposition.view.chart

/** One slice of a pie chart: its share and colour. */
class PieChartItem(val value: Float, val color: Int)
