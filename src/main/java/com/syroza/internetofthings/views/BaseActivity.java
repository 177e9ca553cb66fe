/*
 * Detects the on-screen keyboard appearing or disappearing by comparing the height of the visible
 * window area between layout passes. A subclass calls initKeyBoardListener and overrides
 * onKeyboardVisiblityChange to react; the default does nothing. Each call to initKeyBoardListener
 * adds one more layout listener, so calling it twice reports every change twice.
 */
package com.syroza.internetofthings.views;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity {

    public static final Companion Companion = new Companion(null);
    /**
     * Smallest drop or rise in visible height, in pixels, that counts as the keyboard changing;
     * smaller shifts are ignored.
     */
    public static final int MIN_KEYBOARD_HEIGHT_PX = 150;

    public static final class Companion {

        private Companion() {}

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }

    /**
     * Called with true when the keyboard appears and false when it hides.
     */
    public void onKeyboardVisiblityChange(boolean isKeyboardVisible) {
    }

    public final void initKeyBoardListener() {
        View decorView = getWindow().getDecorView();
        Intrinsics.checkNotNullExpressionValue(decorView, "window.decorView");
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Visible height at the previous layout pass. It stays 0 until the first pass, which
            // therefore only records a baseline.
            private int lastVisibleDecorViewHeight;
            // Reused on every pass instead of allocating a new Rect for each layout.
            private final Rect windowVisibleDisplayFrame = new Rect();

            @Override
            public void onGlobalLayout() {
                decorView.getWindowVisibleDisplayFrame(this.windowVisibleDisplayFrame);
                int visibleDecorViewHeight = this.windowVisibleDisplayFrame.height();

                // A change of the visible height beyond the threshold means the keyboard was shown or hidden
                if (this.lastVisibleDecorViewHeight != 0) {
                    // Example: a previous height of 1800 and a current height of 1000 give 1800 >
                    // 1150, so the keyboard counts as shown. Going back from 1000 to 1800 gives
                    // 1150 < 1800, so it counts as hidden. A change of 150 or less reports
                    // nothing.
                    if (this.lastVisibleDecorViewHeight > visibleDecorViewHeight + BaseActivity.MIN_KEYBOARD_HEIGHT_PX) {
                        Log.d("KeyboardUtil", "Height " + visibleDecorViewHeight);
                        BaseActivity.this.onKeyboardVisiblityChange(true);
                    } else if (this.lastVisibleDecorViewHeight + BaseActivity.MIN_KEYBOARD_HEIGHT_PX < visibleDecorViewHeight) {
                        Log.d("KeyboardUtil", "Height " + visibleDecorViewHeight);
                        BaseActivity.this.onKeyboardVisiblityChange(false);
                    }
                }
                // Stored on every pass, even when no callback fired, so each comparison is against
                // the layout just before it.
                this.lastVisibleDecorViewHeight = visibleDecorViewHeight;
            }
        });
    }
}
