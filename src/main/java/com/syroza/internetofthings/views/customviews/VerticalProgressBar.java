/*
 * A view that fills a rectangle from its top edge downward. The rectangle's height is the ratio of
 * progress to maxValue, and its color is read from attributes once in the constructor.
 */
package com.syroza.internetofthings.views.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.syroza.internetofthings.R;

public final class VerticalProgressBar extends View {
    private final int progressColor;
    private final Paint progressPaint;
    private int progress;
    /**
     * Read once from verticalMaxValue and defaults to 10.
     */
    private final int maxValue;

    public VerticalProgressBar(Context context) {
        this(context, null, 0);
    }

    public VerticalProgressBar(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public VerticalProgressBar(Context context, AttributeSet attrs, int defaultStyleAttr) {
        super(context, attrs, defaultStyleAttr);
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VerticalProgressBar, defaultStyleAttr, 0);
        // Black is used when verticalProgressColor is not set.
        progressColor = typedArray.getColor(R.styleable.VerticalProgressBar_verticalProgressColor, Color.BLACK);
        maxValue = typedArray.getInteger(R.styleable.VerticalProgressBar_verticalMaxValue, 10);
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.FILL);
        typedArray.recycle();
    }

    public final int getProgress() {
        return this.progress;
    }

    public final void setProgress(int value) {
        this.progress = value;
        // invalidate must run on the UI thread, so setProgress must be called there.
        this.invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Float division keeps fractions; with integers, 3/10 would give 0. For example, height
        // 200, progress 3 and max 10 fill 60 pixels from the top.
        float height = (float) this.getHeight() * ((float) this.progress / (float) this.maxValue);
        float right = (float) this.getWidth();
        canvas.drawRect(0.0F, 0.0F, right, height, this.progressPaint);
    }
}
