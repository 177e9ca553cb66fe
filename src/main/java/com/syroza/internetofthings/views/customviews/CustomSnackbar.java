/*
 * Bottom bar built on BaseTransientBottomBar that hosts a caller-supplied content view and
 * animates it by vertical scale. Companion.make pairs the content with a MyContentViewCallback, so
 * showing grows the content from zero height and dismissing shrinks it back; the returned bar
 * still has to be shown by the caller.
 */
package com.syroza.internetofthings.views.customviews;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.ContentViewCallback;

import kotlin.jvm.internal.Intrinsics;

public final class CustomSnackbar extends BaseTransientBottomBar<CustomSnackbar> {
    /**
     * Single shared factory instance; the Companion constructor is private, so this field is the
     * way to reach make.
     */
    public static final Companion Companion = new Companion();

    public CustomSnackbar(ViewGroup parent,View content,ContentViewCallback contentViewCallback){
        super(parent,content,contentViewCallback);
        Intrinsics.checkNotNullParameter(parent, "parent");
        Intrinsics.checkNotNullParameter(content, "content");
        Intrinsics.checkNotNullParameter(contentViewCallback, "contentViewCallback");
    }

    public static final class Companion{
        private Companion() {
        }

        public CustomSnackbar make(ViewGroup parent, View content){
            Intrinsics.checkNotNullParameter(parent, "parent");
            Intrinsics.checkNotNullParameter(content, "content");
            return new CustomSnackbar(parent,content,new MyContentViewCallback(content));
        }
        public static final class MyContentViewCallback implements ContentViewCallback {
            private final View content;
            @Override
            public void animateContentOut(int delay, int duration) {
                // Scale is reset first so each animation starts from a known value even if an
                // earlier one was cut short; the animator then starts on its own after the delay.
                content.setScaleY(1);
                content.animate().scaleY(0).setDuration(duration).setStartDelay(delay);
            }
            @Override
            public void animateContentIn(final int delay, final int duration) {
                content.setScaleY(0);
                content.animate().scaleY(1).setDuration(duration).setStartDelay(delay);
            }

            public MyContentViewCallback(View content){
                Intrinsics.checkNotNullParameter(content, "content");
                this.content = content;
            }
        }

    }
}
