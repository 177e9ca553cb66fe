package com.syroza.internetofthings.views.customviews

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.syroza.internetofthings.utility.ThemeUtils
import com.syroza.internetofthings.R

/**
 * Plain bar graph: one bar a BarData, scaled to the largest value, with its label under it and its
 * value over it. animateBars grows the bars from zero.
 */
class SimpleBarGraph @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    class BarData(val value: Float, val label: String)

    private var data: List<BarData> = emptyList()
    private var progress = 1f
    private val density = resources.displayMetrics.density
    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = 11 * density
        textAlign = Paint.Align.CENTER
    }

    init {
        barPaint.color = ThemeUtils.getData(R.attr.colorAccent, context)
        textPaint.color = ThemeUtils.getData(android.R.attr.textColorPrimary, context)
    }

    fun setData(data: List<BarData>) {
        this.data = data
        invalidate()
    }

    fun animateBars(duration: Long) {
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = duration
        animator.addUpdateListener {
            progress = it.animatedValue as Float
            invalidate()
        }
        animator.start()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (data.isEmpty()) return
        val max = data.maxOf { it.value }.takeIf { it > 0f } ?: 1f
        val textSpace = textPaint.textSize * 1.5f
        val graphHeight = height - 2 * textSpace
        val slot = width.toFloat() / data.size
        val barWidth = slot * 0.5f
        data.forEachIndexed { index, bar ->
            val centerX = slot * index + slot / 2
            val barHeight = graphHeight * (bar.value / max) * progress
            val top = textSpace + graphHeight - barHeight
            canvas.drawRect(centerX - barWidth / 2, top, centerX + barWidth / 2, textSpace + graphHeight, barPaint)
            canvas.drawText(bar.value.toString(), centerX, top - textPaint.textSize / 3, textPaint)
            canvas.drawText(bar.label, centerX, height - textPaint.textSize / 3, textPaint)
        }
    }
}
