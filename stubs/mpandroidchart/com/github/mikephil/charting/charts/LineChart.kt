// Stand-in for the chart library MPAndroidChart (com.github.mikephil.charting), which no
// registry reachable here serves. It holds only the members that DetailActivity calls: it draws
// the first data set's line and points scaled to the view, the value labels and axis labels that
// the formatters give, and the description. It has no touch gestures and no animation.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.LineData

class LineChart @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    var description = Description()
    val xAxis = XAxis()
    val axisLeft = YAxis()
    val axisRight = YAxis()
    val legend = Legend()
    var isDragEnabled = true

    /** Null after clear(): the chart then draws nothing. */
    var data: LineData? = null
        set(value) {
            field = value
            invalidate()
        }

    private val density = resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    // The stand-in has no touch gestures, so these three settings change nothing.
    fun setTouchEnabled(enabled: Boolean) {}

    fun setScaleEnabled(enabled: Boolean) {}

    fun setPinchZoom(enabled: Boolean) {}

    /** The stand-in does not animate: it draws the whole line at once. */
    fun animateX(durationMillis: Int) {
        invalidate()
    }

    fun clear() {
        data = null
    }

    /** Bounds are worked out on each draw, so new data only needs a redraw. */
    fun notifyDataSetChanged() {
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val dataSet = data?.dataSets?.firstOrNull() ?: return
        val entries = dataSet.entries
        if (entries.isEmpty()) return

        val axisTextPx = axisLeft.textSize * density
        val left = if (axisLeft.isEnabled) axisTextPx * 4 else 8 * density
        val right = width - 16 * density
        val top = dataSet.valueTextSize * density * 2
        val bottom = height - (if (xAxis.isEnabled) xAxis.textSize * density * 2 else 8 * density)
        val minX = entries.minOf { it.x }
        val maxX = entries.maxOf { it.x }
        var minY = entries.minOf { it.y }
        var maxY = entries.maxOf { it.y }
        if (minY == maxY) {
            minY -= 1f
            maxY += 1f
        }
        fun px(x: Float) = if (maxX == minX) (left + right) / 2 else left + (x - minX) / (maxX - minX) * (right - left)
        fun py(y: Float) = bottom - (y - minY) / (maxY - minY) * (bottom - top)

        // Left axis: five labelled steps from the lowest to the highest value, with grid lines.
        paint.style = Paint.Style.FILL
        paint.textSize = axisTextPx
        paint.color = Color.DKGRAY
        if (axisLeft.isEnabled) {
            paint.textAlign = Paint.Align.RIGHT
            for (step in 0..4) {
                val value = minY + (maxY - minY) * step / 4
                if (axisLeft.isDrawGridLinesEnabled) {
                    paint.color = Color.LTGRAY
                    canvas.drawLine(left, py(value), right, py(value), paint)
                    paint.color = Color.DKGRAY
                }
                canvas.drawText(label(axisLeft, value), left - 4 * density, py(value) + axisTextPx / 3, paint)
            }
        }

        // X axis at the bottom: a label every granularity step.
        if (xAxis.isEnabled) {
            paint.textSize = xAxis.textSize * density
            paint.textAlign = Paint.Align.CENTER
            val step = if (xAxis.granularity > 0f) xAxis.granularity else 1f
            var x = minX
            while (x <= maxX) {
                if (xAxis.isDrawGridLinesEnabled) canvas.drawLine(px(x), top, px(x), bottom, paint)
                canvas.drawText(label(xAxis, x), px(x), bottom + paint.textSize * 1.5f, paint)
                x += step
            }
        }

        // The line through the points, in the order of the entries.
        val path = Path()
        entries.forEachIndexed { index, entry ->
            if (index == 0) path.moveTo(px(entry.x), py(entry.y)) else path.lineTo(px(entry.x), py(entry.y))
        }
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = dataSet.lineWidth * density
        paint.color = dataSet.color
        canvas.drawPath(path, paint)

        // Points and their value labels.
        paint.style = Paint.Style.FILL
        paint.textAlign = Paint.Align.CENTER
        paint.textSize = dataSet.valueTextSize * density
        val radius = dataSet.circleRadius * density
        for (entry in entries) {
            paint.color = dataSet.circleColor
            canvas.drawCircle(px(entry.x), py(entry.y), radius, paint)
            if (dataSet.isDrawCircleHoleEnabled) {
                paint.color = Color.WHITE
                canvas.drawCircle(px(entry.x), py(entry.y), radius / 2, paint)
            }
            paint.color = dataSet.valueTextColor
            val text = dataSet.valueFormatter?.getFormattedValue(entry.y) ?: entry.y.toString()
            canvas.drawText(text, px(entry.x), py(entry.y) - radius - 4 * density, paint)
        }

        if (description.isEnabled && description.text.isNotEmpty()) {
            paint.color = Color.DKGRAY
            paint.textAlign = Paint.Align.RIGHT
            paint.textSize = axisTextPx
            canvas.drawText(description.text, right, height - 4 * density, paint)
        }
    }

    private fun label(axis: AxisBase, value: Float): String =
        axis.valueFormatter?.getFormattedValue(value) ?: value.toString()
}
