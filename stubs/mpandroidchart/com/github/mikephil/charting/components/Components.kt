// Stand-in for the chart library MPAndroidChart (com.github.mikephil.charting), which no
// registry reachable here serves. It holds only the members that DetailActivity calls.
package com.github.mikephil.charting.components

import com.github.mikephil.charting.formatter.ValueFormatter

/** A part of the chart that can be switched off. */
open class ComponentBase {
    var isEnabled: Boolean = true
}

/** Text drawn in the chart's lower right corner. */
class Description : ComponentBase() {
    var text: String = ""
}

/** The legend; the stand-in draws none, so switching it off changes nothing on screen. */
class Legend : ComponentBase()

/** What the two axes share: label size and text, label step and grid lines. */
open class AxisBase : ComponentBase() {
    var textSize: Float = 10f
    var granularity: Float = 1f
    var valueFormatter: ValueFormatter? = null
    var isDrawGridLinesEnabled: Boolean = true
        private set

    fun setDrawGridLines(enabled: Boolean) {
        isDrawGridLinesEnabled = enabled
    }
}

class XAxis : AxisBase() {
    enum class XAxisPosition { BOTTOM }

    var position: XAxisPosition = XAxisPosition.BOTTOM
}

class YAxis : AxisBase()
