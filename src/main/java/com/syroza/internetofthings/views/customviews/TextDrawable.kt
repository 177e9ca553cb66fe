package com.syroza.internetofthings.views.customviews

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

/**
 * Draws a fixed text as a drawable, used as a compound drawable beside an edit text's content.
 * yOffset moves the baseline down from the drawable's top, xOffset moves the text sideways.
 */
class TextDrawable(private val text: String,
                   textSize: Float,
                   textColor: Int,
                   private val yOffset: Float,
                   private val xOffset: Float = 0f) : Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.textSize = textSize
        this.color = textColor
        this.textAlign = Paint.Align.LEFT
    }

    override fun draw(canvas: Canvas) {
        canvas.drawText(text, xOffset, yOffset, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
