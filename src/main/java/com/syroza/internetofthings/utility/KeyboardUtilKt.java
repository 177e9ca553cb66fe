/*
 * Receiver-style entry points that pass an Activity or View straight to the KeyboardUtil companion
 * to hide or show the soft keyboard; each one only adds a non-null check on its receiver.
 */
package com.syroza.internetofthings.utility;

import android.app.Activity;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class KeyboardUtilKt {
    public static final void dismissKeyboard(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "<this>");
        KeyboardUtil.Companion.dismissKeyboard(activity);
    }

    public static final void dismissKeyboard(View view) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        KeyboardUtil.Companion.dismissKeyboard(view);
    }

    public static final void showKeyboard(View view) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        KeyboardUtil.Companion.showKeyboard(view);
    }
}
