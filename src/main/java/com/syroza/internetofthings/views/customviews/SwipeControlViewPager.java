package com.syroza.internetofthings.views.customviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The view pager of the room control screen (one page a room).
 */
public final class SwipeControlViewPager extends ViewPager {
    public SwipeControlViewPager(Context context) {
        super(context);
    }

    public SwipeControlViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
