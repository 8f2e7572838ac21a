// Stand-in for the chart library MPAndroidChart (com.github.mikephil.charting), which no
// registry reachable here serves. It holds only the members that DetailActivity calls.
package com.github.mikephil.charting.data

import android.graphics.Color
import com.github.mikephil.charting.formatter.ValueFormatter

/** One point of a data set. */
class Entry(val x: Float, val y: Float)

/** A line: its points and how the chart draws them. */
class LineDataSet(val entries: List<Entry>, val label: String) {
    var color: Int = Color.BLUE
    var circleColor: Int = Color.BLUE
        private set
    var lineWidth: Float = 1f
    var circleRadius: Float = 4f
    var isDrawCircleHoleEnabled: Boolean = true
        private set
    var valueTextSize: Float = 9f
    var valueTextColor: Int = Color.BLACK
    var valueFormatter: ValueFormatter? = null

    fun setCircleColor(color: Int) {
        circleColor = color
    }

    fun setDrawCircleHole(enabled: Boolean) {
        isDrawCircleHoleEnabled = enabled
    }
}

/** The data sets that a chart shows. */
class LineData(vararg dataSets: LineDataSet) {
    val dataSets: List<LineDataSet> = dataSets.toList()
}
