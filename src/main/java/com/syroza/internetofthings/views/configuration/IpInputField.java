/*
 * An IPv4 address editor built from four text fields separated by dots. The constructor inflates
 * the layout and collects the fields in order. It then wires focus tracking, automatic hopping
 * between fields and keyboard actions. getText joins the fields with dots and setText validates a
 * value and splits it back into them. Done on the last field notifies the registered done
 * listeners, and setError and clearError recolour the bottom line.
 */
package com.syroza.internetofthings.views.configuration;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.syroza.internetofthings.R;
import com.syroza.internetofthings.utility.ThemeUtils;
import com.syroza.internetofthings.utility.ValidationUtil;
import com.syroza.internetofthings.views.customviews.OnTextChange;
import com.syroza.internetofthings.views.customviews.OtpView;

import java.util.ArrayList;

public final class IpInputField extends ConstraintLayout implements View.OnFocusChangeListener {

    /**
     * The four fields in left-to-right order; the hop, keyboard and focus code index into this
     * list and depend on that order and on there being exactly four, matching fieldsFocus.
     */
    final ArrayList<EditText> fields = new ArrayList<>();
    private ArrayList<OtpView.OnDoneListener> mDoneListeners = new ArrayList<>();
    /**
     * One flag per field, written by onFocusChange at the same index the field has in fields.
     */
    private Boolean[] fieldsFocus = {
        false,
        false,
        false,
        false
    };

    private String text = "";

    public IpInputField(Context context) {
        this(context, null, 0);
    }

    public IpInputField(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IpInputField(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.obtainStyledAttributes(
            attrs,
            R.styleable.IpInputField, defStyle, 0
        );
        // The layout is inflated into this view before the lookups below, so findViewById can find
        // the four fields.
        View.inflate(context, R.layout.ip_input_field_layout, this);
        fields.add((EditText) findViewById(R.id.field_1));
        fields.add((EditText) findViewById(R.id.field_2));
        fields.add((EditText) findViewById(R.id.field_3));
        fields.add((EditText) findViewById(R.id.field_4));
        setUpFocusChangeListeners();
        setUpFieldHop();
        setUpImeOptions();

        ta.recycle();
    }

    /**
     * Every field but the last is followed by a dot even when empty, so fields "1", "2", "", ""
     * give "1.2..".
     */
    public final String getText() {
        String value = "";
        for (int index = 0; index < fields.size(); index++) {
            value += fields.get(index).getText();
            if (index != fields.size() - 1) {
                value += ".";
            }
        }
        return value;
    }

    public final void setText(String value) {

        // An empty value sets each field to a single space, because " . . . " splits into four " "
        // parts.
        if (value.isEmpty()) {
            text = value;
            setFields(" . . . ");
            return;
        }

        boolean isValidIp = ValidationUtil.Companion.validateIPAddress(value);
        // A value that fails ValidationUtil.validateIPAddress throws before any field changes,
        // leaving both the fields and text as they were.
        if (!isValidIp) { throw new IllegalArgumentException("Invalid IP Address"); }
        setFields(value);
        text = value;
    }

    /**
     * Registering the same listener twice has no effect, so each listener runs once per Done.
     */
    public final void addOnDoneListener(OtpView.OnDoneListener listener) {
        if (!mDoneListeners.contains(listener)) {
            mDoneListeners.add(listener);
        }
    }

    private void informDoneListeners() {
        for (OtpView.OnDoneListener listener : mDoneListeners) {
            listener.onDone();
        }
    }

    /**
     * Splits the value on dots and sets each part on the field at the same position.
     */
    private void setFields(String value) {
        // The -1 limit keeps trailing empty parts, so "1.2.." still yields four parts; a value
        // with fewer than four parts makes fieldValues[i] throw ArrayIndexOutOfBoundsException.
        String[] fieldValues = value.split("\\.", -1);
        for (int i = 0; i < fields.size(); i++) {
            fields.get(i).setText(fieldValues[i]);
        }
    }

    private void setUpFieldHop() {
        for (int i = 0; i < fields.size(); i++) {
            final int index = i;
            final EditText field = fields.get(i);
            field.addTextChangedListener(new OnTextChange() {
                @Override
                public void afterTextChanged(Editable s) {
                    OnTextChange.super.afterTextChanged(s);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    OnTextChange.super.beforeTextChanged(s, start, count, after);
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Three characters fill a field, so focus moves to the next field with the
                    // cursor at its end; the last field never hops forward.
                    if (field.length() == 3 && index != (fields.size() - 1)) {
                        EditText next = fields.get(index + 1);
                        next.requestFocus();
                        next.setSelection(next.length());
                    } else if (index != 0 && field.length() == 0) {
                        EditText previous = fields.get(index - 1);
                        previous.requestFocus();
                        previous.setSelection(previous.length());
                    }
                }
            });
            // Delete pressed in a field that is already empty also steps back, since no text
            // changes and onTextChanged does not fire; returning false lets the key be handled
            // normally.
            field.setOnKeyListener((view, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN && index != 0 && field.length() == 0) {
                    fields.get(index - 1).requestFocus();
                }
                return false;
            });
        }
    }

    /**
     * For fields set ime options.
     */
    private void setUpImeOptions() {
        for (int index = 0; index < fields.size(); index++) {
            EditText editText = fields.get(index);
            if (index != fields.size() - 1) {
                // Fields before the last get the navigate-next flag, and their right focus points
                // at the following field's id.
                editText.setImeOptions(EditorInfo.IME_FLAG_NAVIGATE_NEXT);
                editText.setNextFocusRightId(fields.get(index + 1).getId());
            } else {
                editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                // Only the last field reports Done; returning false keeps the editor's default
                // Done handling.
                editText.setOnEditorActionListener((view, actionId, event) -> {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        informDoneListeners();
                    }
                    return false;
                });
            }
        }
    }

    private void setUpFocusChangeListeners() {
        for (EditText field : fields) {
            field.setOnFocusChangeListener(this);
        }
    }

    public final void clearError() {
        // Restores the normal bottom line colour from the ipfieldBottomLineColor theme attribute,
        // undoing setError's colorWarning.
        findViewById(R.id.bottomline).setBackgroundResource(
            ThemeUtils.Companion.getResourceId(
            R.attr.ipfieldBottomLineColor,
            getContext()
        )
        );
    }

    public final void setError() {
        findViewById(R.id.bottomline).setBackgroundResource(
            ThemeUtils.Companion.getResourceId(
            R.attr.colorWarning,
            getContext()
        )
        );
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only the four fields register this listener, so indexOf finds v and the matching flag is
        // updated.
        int index = fields.indexOf(v);
        fieldsFocus[index] = hasFocus;
    }
}
