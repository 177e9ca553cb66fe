package com.syroza.internetofthings.views.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public final class CustomSeekbar extends SeekBar {

    /**
     * The short constructors pass the seekBarStyle attribute, so the theme's default seek bar style
     * is applied.
     */
    public CustomSeekbar(Context context) {
        this(context, null, android.R.attr.seekBarStyle);
    }

    public CustomSeekbar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public CustomSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
