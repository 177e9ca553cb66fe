/*
 * Asks for a network SSID and hands it to the caller. Save requires at least two characters and
 * otherwise shows an error on the input layout. Valid text goes to saveListener together with the
 * dialog. Cancel calls cancelListener when one was given and otherwise dismisses. Save never
 * dismisses on its own, so saveListener gets the DialogInterface to close it.
 */
package com.syroza.internetofthings.views.configuration;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.syroza.internetofthings.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class AddNetworkDialog extends Dialog {
    public AddNetworkDialog(
        Context context,
        Function2<? super DialogInterface, ? super String, Unit> saveListener
    ) {
        // Passing a null cancelListener makes the Cancel button simply dismiss the dialog.
        this(context, saveListener, null);
    }

    public AddNetworkDialog(
        Context context,
        Function2<? super DialogInterface, ? super String, Unit> saveListener,
        Function0<Unit> cancelListener
    ) {
        super(context);
        setContentView(R.layout.add_network_dialog);
        // Taps outside the dialog do not close it.
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        if (window != null) {
            // The width is stretched to the screen and the height fits the content.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        Window backgroundWindow = getWindow();
        if (backgroundWindow != null) {
            backgroundWindow.setBackgroundDrawableResource(android.R.color.transparent);
        }
        ((Button) findViewById(R.id.save_action)).setOnClickListener(view -> {
            TextInputEditText ssidField = (TextInputEditText) findViewById(R.id.network_ssid_field);
            // A value of "a" (length 1) shows the error and skips saveListener; "ab" (length 2)
            // passes.
            if (String.valueOf(ssidField.getText()).length() < 2) {
                ((TextInputLayout) findViewById(R.id.network_ssid_layout)).setError("Enter valid SSID");
            } else {
                saveListener.invoke(this, String.valueOf(ssidField.getText()));
            }
        });

        ((Button) findViewById(R.id.cancel_action)).setOnClickListener(view -> {
            if (cancelListener != null) {
                cancelListener.invoke();
            } else {
                dismiss();
            }
        });
    }
}
