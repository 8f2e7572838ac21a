// Stand-in for the chart library MPAndroidChart (com.github.mikephil.charting), which no
// registry reachable here serves. It holds only the members that DetailActivity calls.
package com.github.mikephil.charting.formatter

/** Turns a chart value into the text drawn for it. */
abstract class ValueFormatter {
    open fun getFormattedValue(value: Float): String = value.toString()
}
