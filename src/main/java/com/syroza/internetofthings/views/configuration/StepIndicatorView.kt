/*
 * Draws a row or column of numbered step circles, each with a text label under it, and a bar
 * between each pair of neighbours, styled from XML attributes read once in init. onMeasure sizes
 * the view from the circle radius, label height and step count. onDraw splits the length along the
 * direction into equal slots, one per step, and centres a circle in each. Steps before currentStep
 * get a ring with a tick, the current step a filled circle with its number, and later steps a
 * plain ring with their number. next() runs a ValueAnimator whose value fills the bar after the
 * current step before the step advances, and getFractionAndProgressTypeOfProgress turns that state
 * into how much of each bar is coloured.
 */
package com.syroza.internetofthings.views.configuration

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.text.TextPaint
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import com.syroza.internetofthings.R

class StepIndicatorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : View(context, attrs, defStyle) {
    companion object {
        private const val TAG = "StepIndicatorView"
        /**
         * Only this value of direction selects the horizontal layout; every other value is drawn
         * vertically.
         */
        private const val HORIZONTAL = 0
        /**
         * Type codes from getFractionAndProgressTypeOfProgress: FULL colours the whole bar, HALF
         * colours a fraction of it, and 0 leaves only the background.
         */
        private const val PROGRESS_FULL = 20
        private const val PROGRESS_HALF = 10
    }

    /**
     * Steps below this index count as finished. The setter clamps into 0..steps.size-1 (with three
     * steps, 5 becomes 2 and -1 becomes 0) and requests a redraw.
     */
    var currentStep: Int = 0
        set(value) {
            field = when {
                value >= steps.size -> steps.size - 1
                value < 0 -> 0
                else -> value
            }
            invalidate()
        }
    /**
     * Progress of next(): 1 when idle, rising from 0 to 1 while the bar after currentStep fills.
     */
    private var nextFraction = 1f
    /**
     * While this is zero, getFractionAndProgressTypeOfProgress takes the nextFraction path.
     */
    private var prevFraction = 0f
    private var radius = 0f
    private var progressStroke = 0f
    private var progressMargin = 0f
    private var labelTextSize = 0f
    private var numberTextSize = 0f

    private var progressForeground = 0
    private var progressBackground = 0
    private var currentCircleColor = 0
    private var labelInitialTextColor = 0
    private var labelCurrentTextColor = 0
    private var labelFinishedTextColor = 0
    private var numberInitialTextColor = 0
    private var numberCurrentTextColor = 0
    private var finishedTickColor = 0
    private var finishedCircleStrokeColor = 0
    private var finishedCircleStrokeWidth = 0f
    private var finishedCircleTickStroke = 0f
    private var initialCircleStrokeColor = 0
    private var initialCircleStrokeWidth = 0f
    private var initialCircleTickStroke = 0f
    private var direction = 0

    /**
     * Reused for the tight bounds of step numbers so drawing allocates no Rect per step.
     */
    private val numberTextRect = Rect()
    private val tickPath = Path()

    private val currentCirclePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val finishedCirclePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val finishedTickPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val initialCirclePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val progressBgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val progressFgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val labelInitialTextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    private val labelCurrentTextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    private val labelFinishedTextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    private val numberTextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)

    private val progressRect = RectF()

    /**
     * Line heights from font metrics, used for label placement and measuring; numberTextHeight is
     * later overwritten by calculateTextHeight.
     */
    private var labelTextHeight = 0f
    private var numberTextHeight = 0f
    /**
     * One circle, label and slot per entry; the array size drives measuring, layout and clamping.
     */
    private var steps: Array<CharSequence> = emptyArray()

    init {
        // The attribute array is recycled right after reading, and the paints below are set up
        // only after fetchAttributeValues because they copy its fields.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.StepIndicatorView, defStyle, 0)
        fetchAttributeValues(typedArray)
        typedArray.recycle()

        // The current and unreached circles share this paint and each sets its colour before
        // drawing.
        numberTextPaint.apply {
            color = numberInitialTextColor
            textAlign = Paint.Align.CENTER
            textSize = numberTextSize
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        }
        progressBgPaint.apply {
            color = progressBackground
            style = Paint.Style.FILL
        }
        progressFgPaint.apply {
            color = progressForeground
            style = Paint.Style.FILL
        }
        // All three label paints get the same size and the default typeface, so getWrapPartition
        // measures with labelInitialTextPaint for every state.
        labelInitialTextPaint.apply {
            color = labelInitialTextColor
            textAlign = Paint.Align.CENTER
            textSize = labelTextSize
        }
        labelCurrentTextPaint.apply {
            color = labelCurrentTextColor
            textAlign = Paint.Align.CENTER
            textSize = labelTextSize
        }
        labelFinishedTextPaint.apply {
            color = labelFinishedTextColor
            textAlign = Paint.Align.CENTER
            textSize = labelTextSize
        }
        currentCirclePaint.apply {
            color = currentCircleColor
            style = Paint.Style.FILL
        }
        finishedCirclePaint.apply {
            color = finishedCircleStrokeColor
            style = Paint.Style.STROKE
            strokeWidth = finishedCircleStrokeWidth
        }
        finishedTickPaint.apply {
            color = finishedTickColor
            style = Paint.Style.STROKE
            strokeWidth = finishedCircleTickStroke
        }
        initialCirclePaint.apply {
            color = initialCircleStrokeColor
            style = Paint.Style.STROKE
            strokeWidth = initialCircleStrokeWidth
        }
        // Ascent is negative, so the difference is the full line height.
        labelTextHeight = labelInitialTextPaint.fontMetrics.descent - labelInitialTextPaint.fontMetrics.ascent
        numberTextHeight = numberTextPaint.fontMetrics.descent - numberTextPaint.fontMetrics.ascent
    }

    private fun fetchAttributeValues(typedArray: TypedArray) {
        // getTextArray gives null when the attribute is absent, which leaves zero steps.
        steps = typedArray.getTextArray(R.styleable.StepIndicatorView_siv_steps) ?: emptyArray()
        // Dimension defaults are raw pixels.
        labelTextSize = typedArray.getDimension(R.styleable.StepIndicatorView_siv_size_label_text, 20f)
        numberTextSize = typedArray.getDimension(R.styleable.StepIndicatorView_siv_size_number_text, 20f)
        radius = typedArray.getDimension(R.styleable.StepIndicatorView_siv_circle_radius, 30f)
        progressStroke = typedArray.getDimension(R.styleable.StepIndicatorView_siv_progress_stroke, 30f)
        progressMargin = typedArray.getDimension(R.styleable.StepIndicatorView_siv_progress_margin, 30f)
        // A colour default of 0 is fully transparent, so an unset colour attribute draws nothing
        // visible.
        progressBackground = typedArray.getColor(R.styleable.StepIndicatorView_siv_progress_background, 0)
        progressForeground = typedArray.getColor(R.styleable.StepIndicatorView_siv_progress_foreground, 0)
        currentCircleColor = typedArray.getColor(R.styleable.StepIndicatorView_siv_current_circle_color, 0)

        labelInitialTextColor = typedArray.getColor(R.styleable.StepIndicatorView_siv_label_initial_text_color, 0)
        labelCurrentTextColor = typedArray.getColor(R.styleable.StepIndicatorView_siv_label_current_text_color, 0)
        labelFinishedTextColor = typedArray.getColor(R.styleable.StepIndicatorView_siv_label_finished_text_color, 0)

        numberInitialTextColor = typedArray.getColor(R.styleable.StepIndicatorView_siv_number_initial_text_color, 0)
        numberCurrentTextColor = typedArray.getColor(R.styleable.StepIndicatorView_siv_number_current_text_color, 0)

        finishedTickColor = typedArray.getColor(R.styleable.StepIndicatorView_siv_finished_tick_color, 0)
        finishedCircleStrokeColor = typedArray.getColor(R.styleable.StepIndicatorView_siv_finished_circle_stroke_color, 0)
        finishedCircleStrokeWidth = typedArray.getDimension(R.styleable.StepIndicatorView_siv_finished_circle_stroke_width, 30f)
        finishedCircleTickStroke = typedArray.getDimension(R.styleable.StepIndicatorView_siv_finished_circle_tick_stroke, 30f)

        initialCircleStrokeColor = typedArray.getColor(R.styleable.StepIndicatorView_siv_initial_circle_stroke_color, 0)
        initialCircleStrokeWidth = typedArray.getDimension(R.styleable.StepIndicatorView_siv_initial_circle_stroke_width, 30f)
        initialCircleTickStroke = typedArray.getDimension(R.styleable.StepIndicatorView_siv_initial_circle_tick_stroke, 30f)

        direction = typedArray.getInt(R.styleable.StepIndicatorView_siv_direction, HORIZONTAL)
    }

    /**
     * EXACTLY takes the parent's size, AT_MOST caps the desired size (desired 600 under AT_MOST
     * 500 gives 500), and UNSPECIFIED keeps the desired size.
     */
    private fun measureDimension(desiredSize: Int, measureSpec: Int): Int {
        val specMode = MeasureSpec.getMode(measureSpec)
        val specSize = MeasureSpec.getSize(measureSpec)
        return when (specMode) {
            MeasureSpec.EXACTLY -> specSize
            MeasureSpec.AT_MOST -> desiredSize.coerceAtMost(specSize)
            else -> desiredSize
        }
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val desiredHeight: Int
        val desiredWidth: Int

        if (direction == HORIZONTAL) {
            desiredHeight = (radius * 2f + labelTextHeight + paddingBottom + paddingTop).toInt()
            // Width counts 3n-1 diameters, n for circles plus 2n-1 for gaps: three steps of radius
            // 30 need 60 * 8 = 480 px plus padding. Height covers one diameter and one label line.
            desiredWidth = ((radius * 2f * (steps.size * 2 + steps.size - 1))).toInt() + paddingStart + paddingEnd
        } else {
            // Vertically each of the 3n-1 units is a diameter plus a label line.
            desiredHeight = ((radius * 2f + labelTextHeight) * (steps.size * 2 + steps.size - 1)).toInt() + paddingTop + paddingBottom
            desiredWidth = (radius * 2f + paddingStart + paddingEnd).toInt()
        }

        val width = measureDimension(desiredWidth, widthMeasureSpec)
        val height = measureDimension(desiredHeight, heightMeasureSpec)

        setMeasuredDimension(width, height)
    }

    public override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val partition = getPartition()

        // Circles and labels are drawn first and bars second; bars lie between circles with a
        // margin, so they do not overlap.
        for ((index, string) in steps.withIndex()) {
            val (x, y) = getCircleCenter(index)
            val text = string.toString()
            val maxTextWidth = getTextMaxWidth(partition)
            val wrapBreakerPoint = getWrapPartition(maxTextWidth, text)
            // Runs for every step on every draw, including each animation frame.
            Log.d(TAG, "Text max width = $maxTextWidth , String = $text , Wrap Partition == $wrapBreakerPoint")
            when {
                index < currentStep -> {
                    drawFinishedCircle(canvas, x, y)
                    // The first label baseline sits 1.1 label heights below the circle's bottom
                    // edge and the second 2.2 below: with radius 30 and label height 20 that is y
                    // + 52 and y + 74. The three branches differ only in circle style and label
                    // paint.
                    canvas.drawText(text, 0, wrapBreakerPoint, x, y + radius + labelTextHeight + labelTextHeight * 0.1f, labelFinishedTextPaint)
                    if (wrapBreakerPoint < text.length) canvas.apply { drawText(text, wrapBreakerPoint, text.length, x, y + radius + (labelTextHeight + labelTextHeight * 0.1f) * 2f, labelFinishedTextPaint) }
                }
                index == currentStep -> {
                    drawCurrentCircle(canvas, index, x, y)
                    canvas.drawText(text, 0, wrapBreakerPoint, x, y + radius + labelTextHeight + labelTextHeight * 0.1f, labelCurrentTextPaint)
                    if (wrapBreakerPoint < text.length) canvas.apply { drawText(text, wrapBreakerPoint, text.length, x, y + radius + (labelTextHeight + labelTextHeight * 0.1f) * 2f, labelCurrentTextPaint) }
                }
                else -> {
                    drawUnreachedCircle(canvas, index, x, y)
                    canvas.drawText(text, 0, wrapBreakerPoint, x, y + radius + labelTextHeight + labelTextHeight * 0.1f, labelInitialTextPaint)
                    if (wrapBreakerPoint < text.length) canvas.apply { drawText(text, wrapBreakerPoint, text.length, x, (y + radius + (labelTextHeight + labelTextHeight * 0.1f) * 2f), labelInitialTextPaint) }
                }
            }
        }

        // n steps have n-1 bars, and bar i joins circle i to circle i+1.
        for (i in 0 until steps.size - 1) {
            if (direction == HORIZONTAL) {
                drawHorizontalProgress(canvas, i)
            } else {
                drawVerticalProgress(canvas, i)
            }
        }
    }

    private fun getCircleCenter(index: Int): Pair<Float, Float> {
        val partition = getPartition()

        val x = if (direction == HORIZONTAL) {
            // Centre of the index-th slot: a width of 480 with three steps gives slots of 160 and
            // centres at 80, 240 and 400.
            index * partition + partition / 2f
        } else width / 2f

        val y = if (direction == HORIZONTAL) {
            // Raised by half a label height so that the circle plus one label line is centred
            // vertically.
            height / 2f - labelTextHeight / 2f
        } else {
            index * partition + partition / 2
        }

        return Pair(x, y)
    }

    /**
     * Integer division happens before conversion, so 500 px over three steps gives 166, and the 2
     * px remainder stays empty at the far end.
     */
    private fun getPartition(): Float = if (direction == HORIZONTAL) {
        (width / steps.size).toFloat()
    } else (height / steps.size).toFloat()


    /**
     * Tight glyph bounds, not font metrics, so the digit can be centred on the circle centre.
     */
    private fun calculateTextHeight(index: Int) {
        val stepNumber = (index + 1).toString()
        numberTextPaint.getTextBounds(stepNumber, 0, stepNumber.length, numberTextRect)
        numberTextHeight = numberTextRect.height().toFloat()
    }

    /**
     * The horizontal limit is the slot width; vertically a label may span the content width
     * between paddings.
     */
    private fun getTextMaxWidth(maxWidth: Float) = if (direction == HORIZONTAL) {
        maxWidth
    } else {
        (width - paddingStart - paddingEnd).toFloat()
    }

    /**
     * Returns the character index where a label splits into two lines. When the label fits, the
     * index is text.length, and callers test for that before drawing a second line.
     */
    private fun getWrapPartition(maxWidth: Float, text: String): Int {
        var textWidth = labelInitialTextPaint.measureText(text)
        val words = text.split(" ")
        var partition = text.length
        var wordNumber = words.size - 1

        // Each pass drops the last remaining word plus one space and subtracts its width and
        // length. For 'Set up device' (13 chars), dropping 'device ' gives 6, the index of the
        // space, so the lines are 'Set up' and ' device'. Dropping every word subtracts
        // text.length + 1 in total, which lands exactly on -1.
        while (textWidth > maxWidth) {
            val word = words[wordNumber--] + " "
            textWidth -= labelInitialTextPaint.measureText(word)

            // Decrease partition
            partition -= word.length
        }

        // All words were removed: break at the middle of the string
        if (partition == -1) partition = text.length / 2
        return partition
    }

    private fun drawCurrentCircle(canvas: Canvas, index: Int, x: Float, y: Float) {
        canvas.drawCircle(x, y, radius, currentCirclePaint)

        // Set on every call because the same paint also draws unreached numbers.
        numberTextPaint.color = numberCurrentTextColor
        val text = (index + 1).toString()
        calculateTextHeight(index)
        // The baseline moves down by half the digit's bound height so the digit sits centred about
        // y.
        canvas.drawText(text, x, y + numberTextHeight / 2, numberTextPaint)
    }

    private fun drawUnreachedCircle(canvas: Canvas, index: Int, x: Float, y: Float) {
        canvas.drawCircle(x, y, radius, initialCirclePaint)

        numberTextPaint.color = numberInitialTextColor
        val text = (index + 1).toString()
        calculateTextHeight(index)
        canvas.drawText(text, x, y + numberTextHeight / 2, numberTextPaint)
    }

    /**
     * Finished steps show a tick instead of their number.
     */
    private fun drawFinishedCircle(canvas: Canvas, x: Float, y: Float) {
        canvas.drawCircle(x, y, radius, finishedCirclePaint)

        tickPath.reset()
        // With radius 30 the tick spans 20 px from x-10 to x+10. It starts at centre height, dips
        // about 8.6 px below y one third of the way across, then rises to 8.6 px above y at the
        // right end (canvas y grows downward).
        val startWidth = radius * 2f / 3f
        val endHeight = radius * 2f / 3.5f / 2f
        val leftX = x - startWidth / 2f
        val rightX = leftX + startWidth
        val startY = y
        val endY = y + endHeight

        tickPath.apply {
            moveTo(leftX, startY)
            lineTo(leftX + startWidth / 3f, endY)
            lineTo(rightX, startY - endHeight)
        }
        canvas.drawPath(tickPath, finishedTickPaint)
    }

    private fun drawHorizontalProgress(canvas: Canvas, index: Int) {
        val (x, y) = getCircleCenter(index)

        val partition = getPartition()
        val (fraction, type) = getFractionAndProgressTypeOfProgress(index)

        progressRect.apply {
            left = x + radius + progressMargin // Left
            top = y - progressStroke / 2f // Top
            // index*partition + 1.5*partition is the centre of the next circle. With partition
            // 160, radius 30, margin 30 and index 0, the bar runs from 140 to 180.
            right = index * partition + partition * 1.5f - radius - progressMargin // Right
            bottom = y + progressStroke / 2f // Bottom
        }

        // The background always spans the full bar, and the foreground is drawn over it.
        canvas.drawRect(progressRect, progressBgPaint)

        // Type 0 returns here, so bars beyond the progress show only the background.
        val rect = when (type) {
            PROGRESS_FULL -> progressRect
            // fraction scales the bar's own length, measured from its left edge. When that puts
            // right at or before left, nothing is drawn.
            // progressRect is reassigned on every call, so this mutation does not carry over.
            PROGRESS_HALF -> progressRect.apply { right = left + (right - left) * fraction }
                    .takeIf { it.left < it.right } ?: return
            else -> return
        }

        canvas.drawRect(rect, progressFgPaint)
    }

    private fun drawVerticalProgress(canvas: Canvas, index: Int) {
        val (x, y) = getCircleCenter(index)

        val partition = getPartition()
        val (fraction, type) = getFractionAndProgressTypeOfProgress(index)

        val text = steps[index].toString()
        val wrapBreakerPoint = getWrapPartition(getTextMaxWidth(partition), text)
        // The bar starts below this step's label, one or two lines down depending on whether the
        // label wraps.
        val yAxisOffset = if (wrapBreakerPoint < text.length) labelTextHeight * 2f else labelTextHeight

        progressRect.apply {
            left = x - progressStroke / 2f // Left
            top = y + radius + progressMargin + yAxisOffset // Top
            right = x + progressStroke / 2f // Right
            bottom = index * partition + partition * 1.5f - radius - progressMargin // Bottom
        }

        canvas.drawRect(progressRect, progressBgPaint)

        val rect = when (type) {
            PROGRESS_FULL -> progressRect
            // The foreground grows downward from the bar's top by the fraction.
            PROGRESS_HALF -> progressRect.apply { bottom = top + (bottom - top) * fraction }
                    .takeIf { it.top < it.bottom } ?: return
            else -> return
        }

        canvas.drawRect(rect, progressFgPaint)
    }

    /**
     * Gives the coloured share of bar index and its type. When idle (nextFraction 1), bars before
     * currentStep are FULL and the rest are 0. For example, with three steps, currentStep 0 and
     * next() at 0.4, bar 0 is HALF at 40% and bar 1 is 0.
     */
    private fun getFractionAndProgressTypeOfProgress(index: Int): Pair<Float, Int> {
        var fraction = prevFraction
        var type = 0

        if (fraction == 0f) {
            fraction = nextFraction
            if (fraction == 1f) {
                // Progress is complete
                if (index < currentStep) {
                    // The fraction is irrelevant here, because FULL draws the whole bar and type 0
                    // returns before using it.
                    fraction = 0.5f /* Stop At Mid */
                    type = PROGRESS_FULL
                } else fraction = 0.5f /* Stop At Mid */
            } else {
                // Progress is animating
                when {
                    // The bar leaving the current step fills with the animation value.
                    index == currentStep -> {
                        type = PROGRESS_HALF
                    }
                    index < currentStep -> {
                        type = PROGRESS_FULL
                    }
                }
            }
        } else {
            // With a non-zero prevFraction, the bar entering currentStep is filled by prevFraction
            // and earlier bars are FULL.
            when {
                index + 1 == currentStep -> {
                    // Progress Is Last
                    type = PROGRESS_HALF
                }
                index + 1 < currentStep -> {
                    type = PROGRESS_FULL
                }
            }
        }
        return Pair(fraction, type)
    }

    /**
     * Advances one step, either at once or after filling the next bar over duration milliseconds.
     */
    fun next(animate: Boolean = true, duration: Long = 300L) {
        // At the last step there is nothing to advance to.
        if (currentStep == steps.size - 1) return
        if (animate) {
            // Reset before starting, so any draw before the first frame already takes the
            // animating path with an empty bar.
            nextFraction = 0f
            ValueAnimator.ofFloat(0f, 1f).apply {
                addUpdateListener {
                    nextFraction = it.animatedValue as Float
                    // The step advances only on the update whose value is exactly 1f. nextFraction
                    // then stays 1, so the idle path shows the finished bar as FULL.
                    if (nextFraction == 1f) { // Animation Complete
                        currentStep += 1
                    }
                    invalidate()
                }
                setDuration(duration)
                interpolator = AccelerateDecelerateInterpolator()
                start()
            }
        } else {
            // The setter clamps and redraws, and nextFraction stays 1, so the bar appears full at
            // once.
            this.currentStep += 1
        }
    }
}
