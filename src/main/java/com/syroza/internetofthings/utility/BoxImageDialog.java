/*
 * A dialog showing an image, a title, a message with a seconds countdown, and two buttons. The
 * message resource is formatted with a number: 5 at construction, then the remaining seconds on
 * each tick of a 6000 ms Timer with a 1000 ms interval. When the timer finishes, the optional end
 * listener runs and the dialog dismisses itself. onStop cancels the timer so it cannot fire after
 * the dialog has stopped.
 */
package com.syroza.internetofthings.utility;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syroza.internetofthings.R;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class BoxImageDialog extends Dialog {
    private final int messageStr;
    private com.syroza.internetofthings.utility.Timer countdownTimer;
    private final Function0<Unit> countDownEndListener;

    /**
     * messageStr must be a string resource with a numeric format argument. Each button listener
     * receives the dialog itself, because the buttons never dismiss it on their own.
     */
    public BoxImageDialog(Context context, int messageStr, int boxImage, String titleStr, String positiveStr, Function1<? super Dialog, Unit> positiveClickListener, String negativeStr, Function1<? super Dialog, Unit> negativeClickListener, Function0<Unit> countDownEndListener) {
        super(context);
        this.messageStr = messageStr;
        this.countDownEndListener = countDownEndListener;
        setContentView(R.layout.box_image_dialog_layout);
        ((ImageView) findViewById(R.id.box_image)).setImageResource(boxImage);
        ((TextView) findViewById(R.id.box_title_text)).setText(titleStr);
        ((TextView) findViewById(R.id.box_message_text)).setText(context.getResources().getString(this.messageStr, 5));
        Window window = this.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }

        window = this.getWindow();
        if (window != null) {
            // The window is stretched to full screen over a transparent background, so the layout
            // supplies its own visible box.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }

        ((Button) findViewById(R.id.positive_action)).setText(positiveStr);
        ((Button) findViewById(R.id.negative_action)).setText(negativeStr);
        ((Button) findViewById(R.id.positive_action)).setOnClickListener(it -> {
            positiveClickListener.invoke(this);
        });
        ((Button) findViewById(R.id.negative_action)).setOnClickListener(it -> {
            negativeClickListener.invoke(this);
        });
    }

    // bit 0x100 of the mask leaves the countdown end listener unset
    public BoxImageDialog(Context context, int messageStr, int boxImage, String titleStr, String positiveStr, Function1 positiveClickListener, String negativeStr, Function1 negativeClickListener, Function0 countDownEndListener, int mask, DefaultConstructorMarker marker) {
        this(context, messageStr, boxImage, titleStr, positiveStr, positiveClickListener, negativeStr, negativeClickListener, (mask & 0x100) != 0 ? null : countDownEndListener);
    }

    public final int getMessageStr() {
        return this.messageStr;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tick callback turns the remaining milliseconds into whole seconds by integer
        // division: 4,600 ms shows 4, and 999 ms shows 0.
        this.countdownTimer = new Timer(6000L, 1000L, new Function0() {
            @Override
            public Object invoke() {
                Function0<Unit> listener = BoxImageDialog.this.countDownEndListener;
                if (listener != null) {
                    listener.invoke();
                }

                BoxImageDialog.this.dismiss();
                return Unit.INSTANCE;
            }
        }, new Function1() {
            @Override
            public Object invoke(Object value) {
                long millisUntilFinished = ((Number) value).longValue();
                ((TextView) BoxImageDialog.this.findViewById(R.id.box_message_text)).setText(BoxImageDialog.this.getContext().getResources().getString(BoxImageDialog.this.getMessageStr(), millisUntilFinished / 1000));
                return Unit.INSTANCE;
            }
        });
        this.countdownTimer.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        Timer timer = this.countdownTimer;
        if (timer != null) {
            // The timer is only created in onCreate, so it may still be null if the dialog stops
            // before it was created.
            timer.cancel();
        }

    }
}
