package com.syroza.internetofthings.views.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public final class CustomSeekbar extends SeekBar {

    /**
     * Passing 0 instead of the seekBarStyle attribute means the theme's default seek bar style is
     * not applied.
     */
    public CustomSeekbar(Context context) {
        this(context, null,0);
    }

    public CustomSeekbar(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CustomSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
