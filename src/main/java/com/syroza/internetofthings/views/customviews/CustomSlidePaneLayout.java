/*
 * SlidingPaneLayout that can limit where a drag may start. An optional nonDraggableAreaStart
 * dimension, read from XML once in the constructor, sets an x position beyond which the layout
 * stops intercepting touches.
 */
package com.syroza.internetofthings.views.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import com.syroza.internetofthings.R;

import kotlin.jvm.internal.Intrinsics;

public final class CustomSlidePaneLayout extends SlidingPaneLayout {
    /**
     * Position in pixels, compared with the touch's x, which is relative to this layout.
     */
    private float nonDraggableAreaStart;

    public CustomSlidePaneLayout(Context context) {
        this(context, null, 0);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    public CustomSlidePaneLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    public CustomSlidePaneLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Intrinsics.checkNotNullParameter(context, "context");
        TypedArray obtainAttr = context
                .obtainStyledAttributes(attrs, R.styleable.CustomSlidePaneLayout,0 ,0 );
        // -1 marks the attribute as absent; in that case the pane can be dragged from anywhere.
        nonDraggableAreaStart = obtainAttr.getDimension(R.styleable.CustomSlidePaneLayout_nonDraggableAreaStart, -1.0F);
        obtainAttr.recycle();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // An explicit value of exactly -1 behaves the same as leaving the attribute out.
        if(nonDraggableAreaStart == -1.0F) {
            return super.onInterceptTouchEvent(motionEvent);
        }
        // touches right of the configured start do not drag the pane
        final float x = motionEvent == null ? 0.0F : motionEvent.getX();
        // Example: with a start of 48 px, a touch at x 30 can begin a drag, while one at x 200
        // returns false and goes on to the children. A null event counts as x 0.
        if(x <= nonDraggableAreaStart) {
            return super.onInterceptTouchEvent(motionEvent);
        }else{
            return false;
        }
    }
}
