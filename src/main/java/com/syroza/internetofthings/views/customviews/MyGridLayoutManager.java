/*
 * GridLayoutManager whose only change is that the default layout params are checked for null
 * before being returned.
 */
package com.syroza.internetofthings.views.customviews;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

public final class MyGridLayoutManager extends GridLayoutManager {
    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        RecyclerView.LayoutParams lp = super.generateDefaultLayoutParams();
        // Throws if the superclass returns null, so callers can rely on a non-null result.
        Intrinsics.checkNotNullExpressionValue(lp, "super.generateDefaultLayoutParams()");
        return lp;
    }

    public MyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
