/*
 * Row of single-character entry fields for one-time codes. The constructor reads the count, size
 * and colours from attributes, inflates one field per position into fields, then wires IME actions
 * and focus hopping, both of which need the complete list. Typing moves focus forward and deleting
 * moves it back. Done listeners run when the last field receives a character or its done action
 * fires, so one entry can notify them twice.
 */
package com.syroza.internetofthings.views.customviews;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.syroza.internetofthings.R;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class OtpView extends LinearLayoutCompat {
    private int length;
    private int fieldWidth;
    private int textColor;
    private int textSize;
    private int fieldColor;
    /**
     * Fields in left-to-right order; a field's index here is the position the listeners use.
     */
    ArrayList<EditText> fields;
    private ArrayList<OnDoneListener> mDoneListeners;

    public OtpView(Context context) {
        this(context, null, 0);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    public OtpView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    public OtpView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Intrinsics.checkNotNullParameter(context, "context");
        // Defaults are 4 fields with black text and
        // black tint.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.OtpView, defStyleAttr, 0);
        length = typedArray.getInt(R.styleable.OtpView_otpLength,4);
        textSize = typedArray.getDimensionPixelSize(R.styleable.OtpView_otpTextSize,getResources().getDimensionPixelSize(R.dimen._16ssp));
        fieldWidth = typedArray.getDimensionPixelSize(R.styleable.OtpView_otpFieldWidth,getResources().getDimensionPixelSize(R.dimen._45sdp));
        textColor = typedArray.getColor(R.styleable.OtpView_otpTextColor,Color.BLACK);
        fieldColor = typedArray.getColor(R.styleable.OtpView_otpLineColor,Color.BLACK);
        fields = new ArrayList<>();
        setOrientation(HORIZONTAL);
        addTextFields();
        setUpImeOptions();
        setUpHopOnEnter();
        typedArray.recycle();

        mDoneListeners = new ArrayList<>();
    }

    private void addTextFields(){
        LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(fieldWidth,ViewGroup.LayoutParams.WRAP_CONTENT);
        for(int index = 1; index <= length; index++){
            View view = View.inflate(getContext(), R.layout.otp_edit_text_field,null);
            AppCompatEditText text = view.findViewById(R.id.field);
            // Every inflated field carries the same layout id, so each gets a fresh one;
            // setUpImeOptions relies on distinct ids for its next-focus links.
            text.setId(androidx.core.view.ViewCompat.generateViewId());
            text.setTextSize(1.0F * textSize);
            text.setLayoutParams(params);
            androidx.core.view.ViewCompat.setBackgroundTintList(text, ColorStateList.valueOf(fieldColor));
            text.setTextColor(textColor);
            fields.add(text);
            addView(text);
        }
    }

    final void informDoneListeners(){
        for(OnDoneListener listener: mDoneListeners){
            listener.onDone();
        }
    }
    private void setUpHopOnEnter(){
        int index = 0;
        for(final EditText text : fields){
            final int fieldIndex = index;
            index++;
            text.addTextChangedListener(new OnTextChange() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // move focus forward after typing a digit, back after deleting one
                    EditText target = null;
                    // count is the number of characters just inserted: 1 hops right unless this is
                    // the last field, and 0, a deletion, hops left unless this is the first.
                    // Pasting several characters at once moves nothing.
                    if(count==1&&fieldIndex!=fields.size()-1){
                        target=fields.get(fieldIndex+1);
                    }else if(fieldIndex!=0&&count==0){
                        target = fields.get(fieldIndex-1);
                    }
                    if(target!=null){
                        target.requestFocus();
                    }
                    if(target!=null){
                        target.setSelection(target.length());
                    }
                    // Example with four fields: typing into index 3 leaves it one character long,
                    // so the listeners are told the code is complete.
                    if(fieldIndex == fields.size()-1&&text.length()==1){
                        informDoneListeners();
                    }
                }
            });
            text.setOnKeyListener((v, keyCode, event) -> {
                // Moves back on every backspace press, which also covers an empty field where no
                // text changes and the watcher stays silent; returning false lets the field still
                // process the key.
                if(keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN){
                    if(fieldIndex!=0){
                        fields.get(fieldIndex-1).requestFocus();
                    }
                }
                return false;
            });
        }
    }

    private void setUpImeOptions(){
        int index = 0;
        for(EditText text: fields){
            // index is incremented first, so fields.get(index) is the following field. With four
            // fields, the first three navigate right and the fourth gets the done action.
            index++;
            if(index != fields.size()){
                text.setImeOptions(EditorInfo.IME_FLAG_NAVIGATE_NEXT);
                text.setNextFocusRightId(fields.get(index).getId());
            }else{
                text.setImeOptions(EditorInfo.IME_ACTION_DONE);
                text.setOnEditorActionListener((v, actionId, event) -> {
                    if(actionId == EditorInfo.IME_ACTION_DONE){
                        informDoneListeners();
                    }
                    return false;
                });
            }
        }
    }


    public final void addOnDoneListener(OnDoneListener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        // Listeners that are equal to one already registered are ignored, so each is called once
        // per notification.
        if (!mDoneListeners.contains(listener)) {
            mDoneListeners.add(listener);
        }
    }

    public final String getText() {
        String okString = "";
        for(int index=0; index<length; index++){
            String value = fields.get(index).getText().toString();
            // Empty fields count as "0": fields "1", "", "3", "4" give "1034".
            okString+= (value.length()==0?"0":value);
        }
        return okString;
    }

    public final void setText(String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        int lengthToLoop = Math.min(value.length(), length);
        // Otherwise only the first min(value length, field count) fields are written, and the rest
        // keep their text.
        if(Intrinsics.areEqual(value,"")) {
            for (EditText text : fields) {
                text.setText("");
            }
            // Clearing fires each watcher with count 0, which hops focus leftwards, so focus is
            // placed on the first field afterwards.
            fields.get(0).requestFocus();
        }else{
            for(int index=0; index<lengthToLoop; index++){
                // Each write fires that field's watcher, so focus hops along. With four fields,
                // "123456" writes "1234", and writing the last field notifies the done listeners.
                fields.get(index).setText(String.valueOf(value.charAt(index)));
            }
        }

    }

    public interface OnDoneListener {
        void onDone();
    }
}
