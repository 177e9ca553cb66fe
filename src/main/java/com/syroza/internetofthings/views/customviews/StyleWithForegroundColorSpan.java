package com.syroza.internetofthings.views.customviews;

import android.text.TextPaint;
import android.text.style.StyleSpan;

/**
 * A style span (bold, italic ...) that also sets the text colour, for highlighting a search match.
 */
public final class StyleWithForegroundColorSpan extends StyleSpan {
    private final int color;

    public StyleWithForegroundColorSpan(int color, int style) {
        super(style);
        this.color = color;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(this.color);
    }
}
