package com.syroza.internetofthings.views.customviews;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Edit text that holds at most one text watcher: setting a new one removes the previous one, so a
 * recycled list row never runs the watcher of the row it showed before.
 */
public final class SingleWatcherEditText extends AppCompatEditText {
    private TextWatcher textWatcher;

    public SingleWatcherEditText(Context context) {
        super(context);
    }

    public SingleWatcherEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public SingleWatcherEditText(Context context, AttributeSet attributeSet, int defAttr) {
        super(context, attributeSet, defAttr);
    }

    public final void setTextChangeListener(TextWatcher watcher) {
        if (this.textWatcher != null) {
            removeTextChangedListener(this.textWatcher);
        }
        this.textWatcher = watcher;
        if (watcher != null) {
            addTextChangedListener(watcher);
        }
    }
}
