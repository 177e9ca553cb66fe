/*
 * A two-segment toggle view drawn on a canvas. The left half holds textTab1 and the right half
 * holds textTab2. The selected half is filled in the primary color, and the other half is filled
 * in the secondary color with a primary-colored outline. The constructor reads colors, corner
 * radius, text size, labels and the initial selection from styled attributes. onDraw builds each
 * half with roundedRect, which rounds only the outer corners. onTouchEvent rebuilds the hit
 * rectangles on every event. When the unselected half is pressed, it passes the current selection
 * to the listener but never changes the selection itself, so a caller must call setTab1Selected to
 * switch tabs.
 */
package com.syroza.internetofthings.views.customviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.syroza.internetofthings.R;

import java.util.Objects;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

public final class ToggleTabs extends View {
    /**
     * Corner radius in pixels from toggleRadius; the default of 0 gives square corners.
     */
    private final float mRadius;
    private final int mColorPrimary;
    private final int mColorSecondary;
    /**
     * Label size in pixels; it falls back to 10 when toggleTextSize is absent.
     */
    private final float mTextSize;
    /**
     * Reused on every draw; onDraw resets its color first because the label drawing switches it to
     * the secondary color.
     */
    private final Paint mPrimaryPaint;
    /**
     * Switched between FILL and STROKE within one onDraw, so every use sets its style and color
     * beforehand.
     */
    private final Paint mSecondaryPaint;
    /**
     * True means the left half is the filled, selected one.
     */
    private boolean isTab1Selected;
    private String textTab1;
    private String textTab2;
    /**
     * Receives the selection as it was at the press: false when tab 1 was pressed while tab 2 was
     * selected, and true in the opposite case.
     */
    private Function1<? super Boolean, Unit> tabSelectedListener;
    /**
     * Filled from the view's current size on each touch event, not at layout time.
     */
    private Rect hitRectTab1;
    private Rect hitRectTab2;

    public ToggleTabs(Context context) {
        this(context, null, 0);
    }

    public ToggleTabs(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public ToggleTabs(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        textTab1 = "";
        textTab2 = "";
        hitRectTab1 = new Rect();
        hitRectTab2 = new Rect();
        // defStyle is passed as the default style attribute, with no default style resource.
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.ToggleTabs, defStyle, 0);
        mColorPrimary = typedArray.getColor(R.styleable.ToggleTabs_toggleColorPrimary, 0);
        mColorSecondary = typedArray.getColor(R.styleable.ToggleTabs_toggleColorSecondary, 0);
        mRadius = typedArray.getDimension(R.styleable.ToggleTabs_toggleRadius, 0.0F);
        mTextSize = typedArray.getDimension(R.styleable.ToggleTabs_toggleTextSize, 10.0F);
        String string = typedArray.getString(R.styleable.ToggleTabs_toggleTab1Text);
        // Both tab labels are required; inflating without toggleTab1Text or toggleTab2Text throws
        // NullPointerException here.
        Objects.requireNonNull(string);
        textTab1 = string;
        string = typedArray.getString(R.styleable.ToggleTabs_toggleTab2Text);
        Objects.requireNonNull(string);
        textTab2 = string;
        // Goes through the setter, so a redraw is posted; the first tab is selected unless the
        // attribute says otherwise.
        this.setTab1Selected(typedArray.getBoolean(R.styleable.ToggleTabs_toggleFirstSelected, true));
        mPrimaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSecondaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // All attribute reads are finished before the array is returned to the pool.
        typedArray.recycle();
    }

    public final String getTextTab1() {
        return this.textTab1;
    }

    /**
     * No invalidation is requested, so the new label shows at the next redraw.
     */
    public final void setTextTab1(String textTab1) {
        this.textTab1 = textTab1;
    }

    public final String getTextTab2() {
        return this.textTab2;
    }

    public final void setTextTab2(String textTab2) {
        this.textTab2 = textTab2;
    }

    public final boolean isTab1Selected() {
        return this.isTab1Selected;
    }

    public final void setTab1Selected(boolean value) {
        this.isTab1Selected = value;
        // postInvalidate schedules the redraw and may be called from any thread.
        this.postInvalidate();
    }

    @SuppressWarnings("unchecked")
    public final Function1<Boolean, Unit> getTabSelectedListener() {
        return (Function1<Boolean, Unit>) this.tabSelectedListener;
    }

    public final void setTabSelectedListener(Function1<? super Boolean, Unit> tabSelectedListener) {
        this.tabSelectedListener = tabSelectedListener;
    }

    /**
     * Builds a closed rectangle path in which each corner whose flag is true becomes a quadratic
     * curve with its control point at the sharp corner, and each other corner stays square. Radii
     * are clamped to between zero and half the side. For example, with width 100, height 40 and rx
     * = ry = 30, ry drops to 20 and rx stays 30, leaving a straight top edge of 40 and straight
     * sides of 0.
     */
    private final Path roundedRect(float left, float top, float right, float bottom, float rx, float ry, boolean tl, boolean tr, boolean br, boolean bl) {
        Path path = new Path();
        if (rx < 0.0F) {
            rx = 0.0F;
        }

        if (ry < 0.0F) {
            ry = 0.0F;
        }

        float width = right - left;
        float height = bottom - top;
        if (rx > width / 2.0F) {
            rx = width / 2.0F;
        }

        if (ry > height / 2.0F) {
            ry = height / 2.0F;
        }

        // The lengths of the straight edges between the corner pieces; the clamping above keeps
        // them at zero or more.
        float widthMinusCorners = width - 2.0F * rx;
        float heightMinusCorners = height - 2.0F * ry;
        // Starts on the right edge just below the top-right corner, then goes along the top, down
        // the left, along the bottom and up the right, back to this point.
        path.moveTo(right, top + ry);
        if (tr) {
            path.rQuadTo(0.0F, -ry, -rx, -ry);
        } else {
            path.rLineTo(0.0F, -ry);
            path.rLineTo(-rx, 0.0F);
        }

        path.rLineTo(-widthMinusCorners, 0.0F);
        if (tl) {
            path.rQuadTo(-rx, 0.0F, -rx, ry);
        } else {
            path.rLineTo(-rx, 0.0F);
            path.rLineTo(0.0F, ry);
        }

        path.rLineTo(0.0F, heightMinusCorners);
        if (bl) {
            path.rQuadTo(0.0F, ry, rx, ry);
        } else {
            path.rLineTo(0.0F, ry);
            path.rLineTo(rx, 0.0F);
        }

        path.rLineTo(widthMinusCorners, 0.0F);
        if (br) {
            path.rQuadTo(rx, 0.0F, rx, -ry);
        } else {
            path.rLineTo(rx, 0.0F);
            path.rLineTo(0.0F, -ry);
        }

        path.rLineTo(0.0F, -heightMinusCorners);
        path.close();
        return path;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Colors are restored here because the previous draw left both paints holding the opposite
        // color for their labels.
        this.mPrimaryPaint.setColor(this.mColorPrimary);
        this.mSecondaryPaint.setColor(this.mColorSecondary);
        // bounds and rounded corners of the outline drawn around the unselected tab
        float left;
        float right;
        boolean tl;
        boolean tr;
        boolean br;
        boolean bl;
        // Either branch fills the selected half with the primary paint and the other half with the
        // secondary paint, then records that other half's bounds and corners for the outline.
        if (this.isTab1Selected) {
            float width = (float) this.getWidth() / 2.0F;
            float height = (float) this.getHeight() * 1.0F;
            // The left half rounds only its top-left and bottom-left corners, so the two halves
            // meet along a straight middle edge.
            canvas.drawPath(this.roundedRect(0.0F, 0.0F, width, height, this.mRadius, this.mRadius, true, false, false, true), this.mPrimaryPaint);
            this.mPrimaryPaint.setTextAlign(Paint.Align.CENTER);
            this.mPrimaryPaint.setTextSize(this.mTextSize);
            // The label on a primary fill uses the secondary color so that it contrasts with the
            // fill.
            this.mPrimaryPaint.setColor(this.mColorSecondary);
            // x = width/2 − width/4 = width/4, the center of the left half. Font top is negative
            // and bottom is positive, so half their sum is the offset from the baseline to the
            // glyph middle. For example, top −12 and bottom 4 give an offset of 4, so a
            // 40-pixel-high view puts the baseline at 24.
            canvas.drawText(this.textTab1, (float) this.getWidth() / 2.0F - (float) this.getWidth() / 4.0F, (float) this.getHeight() / 2.0F + Math.abs((this.mPrimaryPaint.getFontMetrics().bottom + this.mPrimaryPaint.getFontMetrics().top) / 2.0F), this.mPrimaryPaint);
            this.mSecondaryPaint.setStyle(Paint.Style.FILL);
            float tabLeft = (float) this.getWidth() / 2.0F;
            float tabRight = (float) this.getWidth() * 1.0F;
            float bottom = (float) this.getHeight() * 1.0F;
            // The right half rounds only its top-right and bottom-right corners.
            canvas.drawPath(this.roundedRect(tabLeft, 0.0F, tabRight, bottom, this.mRadius, this.mRadius, false, true, true, false), this.mSecondaryPaint);
            this.mSecondaryPaint.setTextAlign(Paint.Align.CENTER);
            this.mSecondaryPaint.setTextSize(this.mTextSize);
            this.mSecondaryPaint.setColor(this.mColorPrimary);
            // x = width/2 + width/4, the center of the right half.
            canvas.drawText(this.textTab2, (float) this.getWidth() / 2.0F + (float) this.getWidth() / 4.0F, (float) this.getHeight() / 2.0F + Math.abs((this.mSecondaryPaint.getFontMetrics().bottom + this.mSecondaryPaint.getFontMetrics().top) / 2.0F), this.mSecondaryPaint);
            this.mSecondaryPaint.setColor(this.mColorPrimary);
            this.mSecondaryPaint.setStyle(Paint.Style.STROKE);
            // The outline is 5% of the view height, for example 2 pixels for a 40-pixel-high view.
            this.mSecondaryPaint.setStrokeWidth((float) this.getHeight() * 0.05F);
            left = (float) this.getWidth() / 2.0F;
            right = (float) this.getWidth() * 1.0F;
            tl = false;
            tr = true;
            br = true;
            bl = false;
        } else {
            float tabLeft = (float) this.getWidth() / 2.0F;
            float tabRight = (float) this.getWidth() * 1.0F;
            float bottom = (float) this.getHeight() * 1.0F;
            canvas.drawPath(this.roundedRect(tabLeft, 0.0F, tabRight, bottom, this.mRadius, this.mRadius, false, true, true, false), this.mPrimaryPaint);
            this.mPrimaryPaint.setTextAlign(Paint.Align.CENTER);
            this.mPrimaryPaint.setTextSize(this.mTextSize);
            this.mPrimaryPaint.setColor(this.mColorSecondary);
            canvas.drawText(this.textTab2, (float) this.getWidth() / 2.0F + (float) this.getWidth() / 4.0F, (float) this.getHeight() / 2.0F + Math.abs((this.mPrimaryPaint.getFontMetrics().bottom + this.mPrimaryPaint.getFontMetrics().top) / 2.0F), this.mPrimaryPaint);
            this.mSecondaryPaint.setStyle(Paint.Style.FILL);
            float width = (float) this.getWidth() / 2.0F;
            float height = (float) this.getHeight() * 1.0F;
            float rx = this.mRadius;
            canvas.drawPath(this.roundedRect(0.0F, 0.0F, width, height, rx, rx, true, false, false, true), this.mSecondaryPaint);
            this.mSecondaryPaint.setTextAlign(Paint.Align.CENTER);
            this.mSecondaryPaint.setTextSize(this.mTextSize);
            this.mSecondaryPaint.setColor(this.mColorPrimary);
            canvas.drawText(this.textTab1, (float) this.getWidth() / 2.0F - (float) this.getWidth() / 4.0F, (float) this.getHeight() / 2.0F + Math.abs((this.mSecondaryPaint.getFontMetrics().bottom + this.mSecondaryPaint.getFontMetrics().top) / 2.0F), this.mSecondaryPaint);
            this.mSecondaryPaint.setColor(this.mColorPrimary);
            this.mSecondaryPaint.setStyle(Paint.Style.STROKE);
            this.mSecondaryPaint.setStrokeWidth((float) this.getHeight() * 0.05F);
            left = 0.0F;
            right = (float) this.getWidth() / 2.0F;
            tl = true;
            tr = false;
            br = false;
            bl = true;
        }

        float bottom = (float) this.getHeight() * 1.0F;
        float rx;
        float ry = rx = this.mRadius;
        // The outline reuses the unselected half's shape. A stroke is centered on its path, so
        // along the view's outer edges half of its width lies outside the view.
        canvas.drawPath(this.roundedRect(left, 0.0F, right, bottom, rx, ry, tl, tr, br, bl), this.mSecondaryPaint);
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public boolean onTouchEvent(MotionEvent event) {
        // Rebuilding the rectangles on each event keeps them matched to the current size without
        // handling size changes.
        this.calculateHitRects();
        // Actions other than ACTION_DOWN are ignored, but every event returns true so the
        // view keeps receiving the gesture.
        if (event != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Pressing the already selected tab skips the listener and falls through to the final
            // return.
            if (this.hitRectTab1.contains(x, y)) {
                if (!this.isTab1Selected) {
                    Function1<? super Boolean, Unit> listener = this.tabSelectedListener;
                    if (listener != null) {
                        // The listener gets false here, which is the state before the press.
                        listener.invoke(this.isTab1Selected);
                    }

                    return true;
                }
            } else if (this.hitRectTab2.contains(x, y) && this.isTab1Selected) {
                Function1<? super Boolean, Unit> listener = this.tabSelectedListener;
                if (listener != null) {
                    // The listener gets true here, which is the state before the press.
                    listener.invoke(this.isTab1Selected);
                }

                return true;
            }
        }

        return true;
    }

    /**
     * Integer halving splits an odd width unevenly; for example, width 201 gives tab 1 columns
     * 0–99 and tab 2 columns 100–200.
     */
    private final void calculateHitRects() {
        this.hitRectTab1.left = 0;
        this.hitRectTab1.right = this.getWidth() / 2;
        this.hitRectTab1.top = 0;
        this.hitRectTab1.bottom = this.getHeight();
        this.hitRectTab2.left = this.getWidth() / 2;
        this.hitRectTab2.right = this.getWidth();
        this.hitRectTab2.top = 0;
        this.hitRectTab2.bottom = this.getHeight();
    }
}
