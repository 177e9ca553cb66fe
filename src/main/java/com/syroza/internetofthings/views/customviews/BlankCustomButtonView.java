/*
 * A frame layout showing one label, whose text comes from the blankButtonText attribute, and
 * taking every touch for itself. setText stores the string and writes it to the label, so getText
 * returns the last value set.
 */
package com.syroza.internetofthings.views.customviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syroza.internetofthings.R;

public final class BlankCustomButtonView extends FrameLayout {

    public BlankCustomButtonView(Context context) {
        this(context, null);
    }



    @SuppressLint("ResourceType")
    public BlankCustomButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    @SuppressLint("ResourceType")
    public BlankCustomButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray themedAttributes = context.obtainStyledAttributes(attrs,
                R.styleable.BlankCustomButtonView, 0, 0);
        inflate(context, R.layout.round_blank_button_view_layout, this);
        // Assigned only after inflate, since the label lives in the inflated layout.
        customText = this.findViewById(R.id.blank_btn_txt);

        // getString returns null when the attribute is absent. setText then stores null, replacing
        // the "Button" default.
        String text = themedAttributes.getString(R.styleable.BlankCustomButtonView_blankButtonText);
        setText(text);
        customText.setText(this.text);
        themedAttributes.recycle();
    }

    public final String getText(){
        return text;
    }

    public final void setText(String text){
        this.text = text;
        ((TextView)findViewById(R.id.blank_btn_txt)).setText(text);
    }

    /**
     * Returning true routes every gesture to this view's own onTouchEvent. Click listeners must
     * therefore be set on this view, not on the inner label.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * The initializer runs before the constructor body, so the attribute value always overwrites
     * it.
     */
    private String text = "Button";
    private TextView customText;
}
