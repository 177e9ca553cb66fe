/*
 * Holds one process-wide Bitmap slot. The single BitmapHolder is created on the first getInstance
 * call, either the static one or the Companion's, with no locking, and is reused afterwards. The
 * bitmap stays null until setBitmap is called.
 */
package com.syroza.internetofthings.utility;

import android.graphics.Bitmap;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class BitmapHolder {

    private static BitmapHolder INSTANCE;
    public static final Companion Companion = new Companion(null);
    private Bitmap bitmap;

    private BitmapHolder() {
    }

    public BitmapHolder(DefaultConstructorMarker marker) {
        this();
    }

    public final Bitmap getBitmap() {
        return this.bitmap;
    }

    public final void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final BitmapHolder getInstance() {
            if (BitmapHolder.INSTANCE == null) {
                BitmapHolder.INSTANCE = new BitmapHolder(null);
            }

            return BitmapHolder.INSTANCE;
        }
    }

    // Kotlin callers reach the Companion through these, as BitmapHolder.getInstance(...).
    public static BitmapHolder getInstance() {
        return Companion.getInstance();
    }
}
