/*
 * A frame layout wrapping one Button whose text, text colour and background colour come from
 * attributes. Both colours fall back to colorPrimary. Each setter stores the value and writes it
 * to the inner button found by id, so getters return the last value set. All touches are
 * intercepted, so the inner button never receives them directly.
 */
package com.syroza.internetofthings.views.customviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.FrameLayout;

import com.syroza.internetofthings.R;
import com.syroza.internetofthings.utility.ThemeUtils;

import org.jetbrains.annotations.NotNull;

public final class ButtonView extends FrameLayout {


    public ButtonView(Context context) {
        this(context, null);
    }



    @SuppressLint("ResourceType")
    public ButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    @SuppressLint("ResourceType")
    public ButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);


        TypedArray themedAttributes = context.obtainStyledAttributes(attrs,
                R.styleable.ButtonView, 0, 0);
        // Inflation must come first because every setter looks up buttonview by id.
        inflate(context, R.layout.button_view_layout, this);

        // Null when the attribute is unset, replacing the "Button" default.
        String text = themedAttributes.getString(R.styleable.ButtonView_buttonText);
        setText(text);

        // Logs the resolved theme name alongside the colours below for debugging styling.
        Log.d("ThemeUtils", "Theme : " + ThemeUtils.Companion.getThemeName(context, context.getTheme()));

        // With no buttonTextColor attribute, the text takes colorPrimary.
        int textColor = themedAttributes.getColor(R.styleable.ButtonView_buttonTextColor, ContextExtKt.getColorRes(context, R.color.colorPrimary));
        setTextColor(textColor);
        Log.d("ThemeUtils", "TextColor : " + textColor);

        // With no buttonBackgroundColor attribute, the background also takes colorPrimary, the
        // same as the default text colour.
        int _backgroundColor = themedAttributes.getColor(R.styleable.ButtonView_buttonBackgroundColor, ContextExtKt.getColorRes(context, R.color.colorPrimary));
        set_backgroundColor(_backgroundColor);
        Log.d("ThemeUtils", "BackgroundColor : " + _backgroundColor);

        // The field is set after the setters, which do not rely on it because they look up the
        // view by id. The next three lines apply the same values again.
        button = this.findViewById(R.id.buttonview);
        button.setText(text);
        button.setTextColor(textColor);
        button.setBackgroundColor(_backgroundColor);
        themedAttributes.recycle();
    }
        public final String getText(){
        return text;
    }

    public final void setText(String text){
        this.text = text;
        ((Button)findViewById(R.id.buttonview)).setText(text);
    }

    public final int getTextColor(){
        return textColor;
    }

    public final void setTextColor(int textColor){
        this.textColor = textColor;
        ((Button)findViewById(R.id.buttonview)).setTextColor(textColor);
    }

    public final int get_backgroundColor(){
        return _backgroundColor;
    }

    public final void set_backgroundColor(int _backgroundColor){
        this._backgroundColor = _backgroundColor;
        ((Button)findViewById(R.id.buttonview)).setBackgroundColor(_backgroundColor);
    }

    /**
     * Replacing the field changes only what getButton returns. The setters still write to the
     * inflated buttonview.
     */
    public final void setButton(@NotNull Button button){
        this.button = button;
    }

    public final Button getButton(){
        return button;
    }

    /**
     * Returning true sends every gesture to this view's onTouchEvent, so click listeners belong on
     * the ButtonView itself.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }


    private String text = "Button";
    private int textColor;
    private int _backgroundColor;
    private Button button;
}
