/*
 * Custom layout holding a passcode form: two text fields, one show-text checkbox and two error
 * labels. The three-argument constructor inflates the layout, links the checkbox to both fields
 * and starts with both fields shown and both errors hidden. validatePasscode reads both fields,
 * trims them and makes one error label visible when the check fails, while hidePasscodeErrors
 * hides both labels again. The short constructors pass through the mask constructor, which picks
 * defaults, before reaching the three-argument one.
 */
package com.syroza.internetofthings.views.lock.customviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.syroza.internetofthings.R;
import com.syroza.internetofthings.utility.TextFieldExtensionsKt;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

@SuppressLint("SimpleDateFormat")
public final class PasscodeView extends ConstraintLayout {

    public PasscodeView(Context context) {
        // Mask 6 has bits 2 and 4 set, so attributeSet becomes null and defStyleAttr 0.
        this(context, null, 0, 6, null);
    }

    public PasscodeView(Context context, AttributeSet attributeSet) {
        // Mask 4 defaults only defStyleAttr to 0 and keeps the given attributeSet.
        this(context, attributeSet, 0, 4, null);
    }

    public PasscodeView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // Must run before the findViewById calls below, which look up children of the inflated
        // layout.
        View.inflate(context, R.layout.passcode_view, this);
        TextInputEditText text_view = (TextInputEditText) findViewById(R.id.passcode_field);
        CheckBox checkBox = (CheckBox) findViewById(R.id.passcode_show_text);
        // One checkbox toggles both fields. The lines that follow set the layouts to VISIBLE
        // and the errors to INVISIBLE, so hidden errors still keep their space.
        TextFieldExtensionsKt.setUpWithShowHideText(text_view, checkBox, (TextInputEditText) findViewById(R.id.re_passcode_field));
        ((TextInputLayout) findViewById(R.id.passcode_layout)).setVisibility(View.VISIBLE);
        ((TextInputLayout) findViewById(R.id.re_passcode_layout)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.passcode_error)).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.re_passcode_error)).setVisibility(View.INVISIBLE);
    }

    // Bits of defaultMask mark which trailing arguments take their default values.
    public PasscodeView(Context context, AttributeSet attributeSet, int defStyleAttr, int defaultMask, DefaultConstructorMarker defaultConstructorMarker) {
        this(context, (defaultMask & 2) != 0 ? null : attributeSet, (defaultMask & 4) != 0 ? 0 : defStyleAttr);
    }

    /**
     * INVISIBLE keeps the labels' space, and their text is left as it was.
     */
    public final void hidePasscodeErrors() {
        ((TextView) findViewById(R.id.passcode_error)).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.re_passcode_error)).setVisibility(View.INVISIBLE);
    }

    /**
     * Returns true only when the trimmed passcode has at least 6 characters and equals the trimmed
     * re-entry; for example, a 5-character entry fails the length check even if both fields match,
     * while 123456 against 123457 passes the length check and fails the match.
     */
    public final boolean validatePasscode() {
        int messageRes;
        TextView errorView;
        int errorViewId;
        String passcode = StringsKt.trim(String.valueOf(((TextInputEditText) findViewById(R.id.passcode_field)).getText())).toString();
        String rePasscode = StringsKt.trim(String.valueOf(((TextInputEditText) findViewById(R.id.re_passcode_field)).getText())).toString();
        // When the length check fails, the match is not checked and the re-entry error keeps
        // whatever visibility it had.
        if (passcode.length() < 6) {
            errorViewId = R.id.passcode_error;
            errorView = (TextView) findViewById(errorViewId);
            messageRes = R.string.passcode_must_be_6_to_12_digits;
        } else {
            ((TextView) findViewById(R.id.passcode_error)).setVisibility(View.INVISIBLE);
            if (passcode.equals(rePasscode)) {
                ((TextView) findViewById(R.id.re_passcode_error)).setVisibility(View.INVISIBLE);
                return true;
            }
            errorViewId = R.id.re_passcode_error;
            errorView = (TextView) findViewById(errorViewId);
            messageRes = R.string.passcodes_dont_match;
        }
        // errorView and errorViewId point to the same label, so the text and the visibility change
        // land on one view.
        errorView.setText(messageRes);
        ((TextView) findViewById(errorViewId)).setVisibility(View.VISIBLE);
        return false;
    }
}
