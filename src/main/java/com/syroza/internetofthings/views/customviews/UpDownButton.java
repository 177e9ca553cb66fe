/*
 * A ConstraintLayout that inflates up_down_button_layout into itself. It replaces the center_text
 * label when the upDownText attribute is set and exposes the layout's up and down image views
 * through getters.
 */
package com.syroza.internetofthings.views.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.syroza.internetofthings.R;

public final class UpDownButton extends ConstraintLayout {
    private final ImageView upButton;
    private final ImageView downButton;

    public UpDownButton(Context context) {
        this(context, null, 0);
    }

    public UpDownButton(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public UpDownButton(Context context, AttributeSet attributeSet, int defAttr) {
        super(context, attributeSet, defAttr);
        // With this view as the root, the layout's children attach directly to it, so the
        // findViewById lookups below work only after this call.
        View.inflate(context, R.layout.up_down_button_layout, this);
        // The label attribute is optional; when it is absent, center_text keeps the layout's
        // text.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.UpDownButton, defAttr, 0);
        String string = typedArray.getString(R.styleable.UpDownButton_upDownText);
        if (string != null) {
            ((TextView) this.findViewById(R.id.center_text)).setText(string);
        }

        // findViewById returns null when the inflated layout lacks the id, so these getters can
        // return null.
        this.upButton = this.findViewById(R.id.up_button);
        this.downButton = this.findViewById(R.id.down_button);
        // The array is recycled only after the label has been read from it.
        typedArray.recycle();
    }

    public final ImageView getUpButton() {
        return this.upButton;
    }

    public final ImageView getDownButton() {
        return this.downButton;
    }
}
