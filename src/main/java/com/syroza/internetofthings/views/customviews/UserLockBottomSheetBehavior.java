/*
 * A bottom sheet behavior that returns false from touch interception, touch handling and nested
 * pre-fling, so none of these consumes the user's gestures.
 */
package com.syroza.internetofthings.views.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * A [BottomSheetBehavior] that does not permit user interaction
 */
public final class UserLockBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {
        /**
         * The context-and-attributes constructor is the one CoordinatorLayout uses when a behavior
         * is named in a layout.
         */
        public UserLockBottomSheetBehavior(Context context, AttributeSet attributeSet) {
            super(context, attributeSet);
        }

        @Override
        public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
            // Not intercepting keeps the parent from routing the gesture to this behavior's drag
            // handling.
            return false;
        }

        @Override
        public boolean onTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
            return false;
        }

        @Override
        public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, V child, View target, float velocityX, float velocityY) {
            // Returning false leaves the fling unconsumed, so the nested scrolling target handles
            // it.
            return false;
        }
    }
