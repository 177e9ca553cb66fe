/*
 * Grid layout manager that centres its columns by reporting equal left and right padding whenever
 * the columns' total width, taken from the recycler view, is narrower than the list.
 */
package com.syroza.internetofthings.views.customviews;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

import kotlin.jvm.internal.Intrinsics;

public final class CustomGridLayoutManager extends GridLayoutManager {
    private final AutofitRecyclerView recyclerView;

    @Override
    public int getPaddingLeft() {
        // Example: width 1080 with three columns of 300 gives content 900 and padding 1080/4 -
        // 900/4 = 45 on each side; if the content fills the width, the real padding is kept.
        final int totalContentWidth = recyclerView.getColumnWidth() * getSpanCount();
        if (totalContentWidth >= getWidth()) return super.getPaddingLeft();
        // spread the free horizontal space evenly around the columns
        return kotlin.math.MathKt.roundToInt((getWidth() / (getSpanCount() + 1f)) - (totalContentWidth / (getSpanCount() + 1f)));
    }

    @Override
    public int getPaddingRight() {
        return getPaddingLeft();
    }

    public final AutofitRecyclerView getRecyclerView() {
        return this.recyclerView;
    }

    public CustomGridLayoutManager(Context context, AutofitRecyclerView recyclerView, int spanCount) {
        super(context, spanCount);
        Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
        this.recyclerView = recyclerView;
    }
}
