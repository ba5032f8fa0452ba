// Stands in for MPAndroidChart's PieEntry (com.github.mikephil.charting), not served by Maven Central.
package com.github.mikephil.charting.data

/** One slice's value. */
class PieEntry(val value: Float)
