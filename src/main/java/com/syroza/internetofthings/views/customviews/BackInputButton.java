/*
 * A compound view that inflates a layout holding a back image and an input image and exposes both
 * so callers can attach listeners or change images. Each is looked up once, right after inflation,
 * and kept in a final field.
 */
package com.syroza.internetofthings.views.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.syroza.internetofthings.R;

public final class BackInputButton extends ConstraintLayout {

    public BackInputButton(Context context) {
        this(context, null);
    }


    public BackInputButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BackInputButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.back_input_button, this);

        // Lookups must follow inflate. If the layout lacks an id, the getter returns null.
        backButton = findViewById(R.id.back_button);
        inputButton = findViewById(R.id.input_button);
    }

    public final ImageView getBackButton() {
        return backButton;
    }

    public final ImageView getInputButton() {
        return inputButton;
    }

    private final ImageView backButton;
    private final ImageView inputButton;
}
