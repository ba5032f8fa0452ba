// Stands in for MPAndroidChart's PieDataSet (com.github.mikephil.charting), not served by Maven Central.
package com.github.mikephil.charting.data

/** The slices of a pie chart with their colours and the space between them. */
class PieDataSet(val entries: List<PieEntry>, val label: String) {

    var colors: List<Int> = emptyList()
        private set
    var sliceSpace: Float = 0f
        private set

    fun setColors(colors: List<Int>) {
        this.colors = colors
    }

    /** The gap between slices, in dp. */
    fun setSliceSpace(space: Float) {
        // Kept as given here; MPAndroidChart clamps it to 0–20 dp.
        sliceSpace = space
    }
}
