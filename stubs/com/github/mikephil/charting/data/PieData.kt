// Stands in for MPAndroidChart's PieData (com.github.mikephil.charting), not served by Maven Central.
package com.github.mikephil.charting.data

/** What a pie chart draws: one data set. */
class PieData(val dataSet: PieDataSet)
