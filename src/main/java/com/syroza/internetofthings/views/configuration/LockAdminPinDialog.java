/*
 * Shows a dialog that collects an admin PIN twice and passes it to a caller-supplied callback once
 * both entries pass their checks. The constructor sets up the show/hide toggle and error clearing
 * through helper extensions. The next button runs validateData, which checks the first field with
 * ValidationUtil and then requires the confirmation to match exactly. A failed check reveals the
 * matching error label and keeps the dialog open; on success the dialog is dismissed and then the
 * listener receives the PIN.
 */
package com.syroza.internetofthings.views.configuration;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.syroza.internetofthings.R;
import com.syroza.internetofthings.utility.TextFieldExtensionsKt;
import com.syroza.internetofthings.utility.ValidationUtil;
import com.google.android.material.textfield.TextInputEditText;

import java.util.Objects;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

public final class LockAdminPinDialog extends Dialog {
    public LockAdminPinDialog(@NonNull Context context,
                              @NonNull Function1<? super String, Unit> adminPinListener) {
        super(context);
        setContentView(R.layout.admin_pin_dialog_layout);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        if (getWindow() != null) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Back presses and outside touches do not close it, so the only way out wired here is a
        // successful next click.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        TextFieldExtensionsKt.setUpWithShowHideText(findViewById(R.id.admin_pin_field),
                findViewById(R.id.show_hide_text), findViewById(R.id.confirm_admin_pin_field));
        TextFieldExtensionsKt.setUpClearErrorOnType(findViewById(R.id.admin_pin_field),
                findViewById(R.id.admin_pin_error));
        TextFieldExtensionsKt.setUpClearErrorOnType(findViewById(R.id.confirm_admin_pin_field),
                findViewById(R.id.confirm_admin_pin_error));

        findViewById(R.id.next_button).setOnClickListener(view -> {
            if (validateData()) {
                // The PIN is read from the field after dismissal; the content view still holds the
                // typed text at that point.
                dismiss();
                adminPinListener.invoke(String.valueOf(((TextInputEditText) findViewById(R.id.admin_pin_field)).getText()));
            }
        });
    }

    /**
     * Returns true only when the PIN passes validateAdminPin and the confirmation equals it.
     * Checks stop at the first failure, so each click reveals at most one error label.
     */
    private boolean validateData() {
        Editable adminPinText = ((TextInputEditText) findViewById(R.id.admin_pin_field)).getText();
        // requireNonNull throws NullPointerException if the field returns no Editable.
        String adminPinStr = Objects.requireNonNull(adminPinText != null ? adminPinText.toString() : null);
        if (!ValidationUtil.Companion.validateAdminPin(adminPinStr)) {
            ((TextView) findViewById(R.id.admin_pin_error)).setVisibility(View.VISIBLE);
            return false;
        }
        String confirmPinStr = String.valueOf(((TextInputEditText) findViewById(R.id.confirm_admin_pin_field)).getText());

        // The comparison is exact in case and length. For example, "1234" against "12345" fails
        // and shows the confirm error.
        if (!String.valueOf(((TextInputEditText) findViewById(R.id.confirm_admin_pin_field)).getText()).
                equals(String.valueOf(((TextInputEditText) findViewById(R.id.admin_pin_field)).getText()))) {
            ((TextView) findViewById(R.id.confirm_admin_pin_error)).setVisibility(View.VISIBLE);
            return false;
        }
        return true;
    }
}
