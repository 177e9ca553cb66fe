package com.syroza.internetofthings.views.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.syroza.internetofthings.R;

/**
 * Compound view that inflates plus_minus_button_layout into itself: a value between a minus and a
 * plus button. Callers attach the click handling and write the value.
 */
public final class PlusMinusButton extends ConstraintLayout {
    private final ImageView plusButton;
    private final ImageView minusButton;
    private final TextView centerText;

    public PlusMinusButton(Context context) {
        this(context, null, 0);
    }

    public PlusMinusButton(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public PlusMinusButton(Context context, AttributeSet attributeSet, int defAttr) {
        super(context, attributeSet, defAttr);
        View.inflate(context, R.layout.plus_minus_button_layout, this);
        this.plusButton = this.findViewById(R.id.plus_button);
        this.minusButton = this.findViewById(R.id.minus_button);
        this.centerText = this.findViewById(R.id.center_text);
    }

    public final ImageView getPlusButton() {
        return this.plusButton;
    }

    public final ImageView getMinusButton() {
        return this.minusButton;
    }

    public final TextView getCenterText() {
        return this.centerText;
    }

    public final void setText(String text) {
        this.centerText.setText(text);
    }
}
