/*
 * ColorDrawable that draws its colour as an anti-aliased filled circle instead of filling its
 * whole rectangle.
 */
package com.syroza.internetofthings.views.customviews;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;

import kotlin.jvm.internal.Intrinsics;

public final class CircleColourDrawable extends ColorDrawable {
    private final Paint paint;

    public final Paint getPaint() {
        return this.paint;
    }

    @Override
    public void draw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        // Centre and radius come from the clip bounds: a 48 by 32 clip gives centre (24, 16) and
        // radius 24, so the circle is cut off at top and bottom.
        canvas.drawCircle(canvas.getClipBounds().width() / 2.0F, canvas.getClipBounds().height() / 2.0F, canvas.getClipBounds().width() / 2.0F, this.paint);
    }

    public CircleColourDrawable(int color) {
        super(color);
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setColor(color);
        this.paint.setStrokeWidth(2.0f);
    }
}
