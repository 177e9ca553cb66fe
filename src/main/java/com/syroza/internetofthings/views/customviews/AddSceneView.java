/*
 * A compound view that shows either an add-scene prompt (icon plus text) or a chosen scene name,
 * and records which mode it is in through isInitial. The constructor inflates the layout and
 * applies one text colour to the icon tint and both labels. setSceneName and the no-argument
 * setInitial switch modes by changing visibility and the flag together. The boolean setInitial
 * changes only the flag and leaves the views untouched.
 */
package com.syroza.internetofthings.views.customviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.syroza.internetofthings.R;
import com.syroza.internetofthings.utility.ImageViewExtKt;

public final class AddSceneView extends ConstraintLayout {
    private boolean isInitial = true;

    public AddSceneView(Context context) {
        this(context, null);
    }

    public AddSceneView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("ResourceType")
    public AddSceneView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.add_scene_view_layout, this);
        // Attributes are read after inflation so the child views exist to receive the colour. The
        // array is recycled once the colour has been read.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AddSceneView, 0, 0);
        // The text colour attribute tints the icon and both texts. If it is unset, the theme's textColor is
        // used.
        int textColor = typedArray.getColor(R.styleable.AddSceneView_addSceneTextColor, ContextExtKt.getThemeColor(context, R.attr.textColor));
        ImageViewExtKt.setImageTint((ImageView) findViewById(R.id.add_scene_image), textColor);
        ((TextView) findViewById(R.id.add_scene_text)).setTextColor(textColor);
        ((TextView) findViewById(R.id.scene_name_text)).setTextColor(textColor);
        typedArray.recycle();
    }

    /**
     * Reflects whichever of the three mode setters ran last.
     */
    public final boolean isInitial() {
        return isInitial;
    }

    /**
     * Changes only the flag, so it can disagree with what is on screen.
     */
    public final void setInitial(boolean initial) {
        isInitial = initial;
    }

    /**
     * In prompt mode the label has been cleared, so this returns an empty string.
     */
    public final String getSceneName() {
        return ((TextView) findViewById(R.id.scene_name_text)).getText().toString();
    }

    public final void setInitial() {
        isInitial = true;
        findViewById(R.id.add_scene_image).setVisibility(View.VISIBLE);
        findViewById(R.id.add_scene_text).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.scene_name_text)).setText("");
        findViewById(R.id.scene_name_text).setVisibility(View.GONE);
    }

    public final void setSceneName(@NonNull String name) {
        // Hides both prompt views so only the name label remains visible.
        isInitial = false;
        findViewById(R.id.add_scene_image).setVisibility(View.GONE);
        findViewById(R.id.add_scene_text).setVisibility(View.GONE);
        findViewById(R.id.scene_name_text).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.scene_name_text)).setText(name);
    }
}
