/*
 * Draws one rounded bar per submitted value in equal slots across the view, over four grid lines,
 * with labels thinned out under the bars. submit swaps both lists and calls invalidate, and onDraw
 * recomputes every position from the current size and padding.
 */
package com.melrevio.store.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.melrevio.store.R

class SalesBarChartView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val bar = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = context.getColor(R.color.orange_500) }
    private val grid = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = context.getColor(R.color.divider); strokeWidth = 1f }
    private val label = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = context.getColor(R.color.text_secondary); textSize = 10f * resources.displayMetrics.scaledDensity; textAlign = Paint.Align.CENTER }
    private var labels: List<String> = emptyList()
    private var values: List<Double> = emptyList()

    fun submit(newLabels: List<String>, newValues: List<Double>) {
        labels = newLabels
        values = newValues
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // With no values nothing is drawn, not even the grid.
        if (values.isEmpty()) return
        val left = paddingLeft + dp(12)
        val right = width - paddingRight - dp(8)
        val top = paddingTop + dp(18)
        val bottom = height - paddingBottom - dp(35)

        // Four lines split the plot height into three equal bands.
        repeat(4) { index ->
            val y = top + (bottom - top) * index / 3f
            canvas.drawLine(left.toFloat(), y, right.toFloat(), y, grid)
        }

        // Bars scale against the largest value, but never against less than 1.0, so an all-zero
        // list draws flat bars instead of dividing by zero.
        val max = values.maxOrNull()?.coerceAtLeast(1.0) ?: 1.0
        val slot = (right - left).toFloat() / values.size.coerceAtLeast(1)
        // Bars take 58% of their slot, held between 3dp and 25dp; 10 values across 300px give 30px
        // slots and 17.4px bars.
        val barWidth = (slot * 0.58f).coerceAtMost(dp(25).toFloat()).coerceAtLeast(dp(3).toFloat())
        // Show at most about six labels along the axis
        val labelEvery = (values.size / 6).coerceAtLeast(1)

        values.forEachIndexed { index, value ->
            val cx = left + slot * index + slot / 2f
            val height = ((bottom - top) * (value / max)).toFloat()
            canvas.drawRoundRect(RectF(cx - barWidth / 2, bottom - height, cx + barWidth / 2, bottom.toFloat()), dp(5).toFloat(), dp(5).toFloat(), bar)
            // With 14 values labelEvery is 2, so labels show at indexes 0, 2, …, 12 plus the last
            // one, 13; a label missing from the list draws as empty text.
            if (index % labelEvery == 0 || index == values.lastIndex) {
                canvas.drawText(labels.getOrElse(index) { "" }, cx, bottom + dp(20).toFloat(), label)
            }
        }
    }

    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()
}
