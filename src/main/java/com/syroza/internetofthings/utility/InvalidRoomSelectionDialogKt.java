/*
 * Shows a modal notice that the chosen room has no appliances, built from a layout resource and
 * closed only through its OK button. A null context makes the call do nothing, but a null room
 * name fails the parameter check first.
 */
package com.syroza.internetofthings.utility;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.syroza.internetofthings.R;

import kotlin.jvm.internal.Intrinsics;

public final class InvalidRoomSelectionDialogKt {
    public static final void showInvalidRoomSelectionDialog(final Context context, String roomName) {
        Intrinsics.checkNotNullParameter(roomName, "roomName");
        // This check comes after the roomName check, so a null name throws even when there is no
        // context to show a dialog in.
        if (context == null) {
            return;
        }
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.invalid_room_selection_dialog);
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background lets the layout's own drawn shape show instead of
            // the default dialog frame.
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        Window window2 = dialog.getWindow();
        if (window2 != null) {
            window2.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        // With both cancel paths off, Back presses and outside taps are ignored, so the OK
        // listener is the only way to close the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        ((TextView) dialog.findViewById(R.id.invalid_selection_message_text)).setText(context.getString(R.string.no_appliance_is_added_to_room, new Object[]{roomName}));
        ((Button) dialog.findViewById(R.id.ok_button)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                InvalidRoomSelectionDialogKt.dismissDialog(dialog, view);
            }
        });
        dialog.show();
    }

    private static final void dismissDialog(Dialog dialog, View view) {
        Intrinsics.checkNotNullParameter(dialog, "$dialog");
        dialog.dismiss();
    }
}
