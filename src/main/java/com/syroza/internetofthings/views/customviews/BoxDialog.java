/*
 * A full-window dialog with a message and two labelled buttons, each passing the dialog to its own
 * callback. Neither click dismisses the dialog here, so the callbacks decide whether to close it.
 */
package com.syroza.internetofthings.views.customviews;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.syroza.internetofthings.R;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

public final class BoxDialog extends Dialog {
    public BoxDialog(Context context, String messageStr, String positiveStr,
                     Function1<? super Dialog, Unit> positiveClickListener,
                     String negativeStr,
                     Function1<? super Dialog, Unit> negativeClickListener) {
        super(context);

        setContentView(R.layout.box_dialog_layout);
        ((TextView) findViewById(R.id.message_text)).setText(messageStr);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        if (getWindow() != null) {
            // Filling the window on a transparent background lets the layout draw its own box and
            // surrounding area.
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        ((Button) findViewById(R.id.positive_action)).setText(positiveStr);
        ((Button) findViewById(R.id.negative_action)).setText(negativeStr);

        // The listener is invoked without a null check, so both callbacks must be non-null or a
        // click throws.
        findViewById(R.id.positive_action).setOnClickListener(view -> {
            positiveClickListener.invoke(BoxDialog.this);
        });

        findViewById(R.id.negative_action).setOnClickListener(view -> {
            negativeClickListener.invoke(BoxDialog.this);
        });
    }
}
