/*
 * A ConstraintLayout that inflates vertical_volume_button into itself and exposes its volume_up
 * and volume_down image views; it reads no styled attributes.
 */
package com.syroza.internetofthings.views.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.syroza.internetofthings.R;

public final class VolumeButton extends ConstraintLayout {
    private final ImageView volumeDown;
    private final ImageView volumeUp;

    public VolumeButton(Context context) {
        this(context, null, 0);
    }

    /**
     * The two shorter constructors delegate here with defAttrs set to 0.
     */
    public VolumeButton(Context context, AttributeSet attributeSet, int defAttrs) {
        super(context, attributeSet, defAttrs);
        // The layout must be inflated before the lookups below can find its children.
        View.inflate(context, R.layout.vertical_volume_button, this);
        this.volumeUp = this.findViewById(R.id.volume_up);
        this.volumeDown = this.findViewById(R.id.volume_down);
    }

    public VolumeButton(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public final ImageView getVolumeUp() {
        return this.volumeUp;
    }

    public final ImageView getVolumeDown() {
        return this.volumeDown;
    }
}
