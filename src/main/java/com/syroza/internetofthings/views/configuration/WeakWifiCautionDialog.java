/*
 * Shows a caution dialog whose ok and cancel actions stay hidden behind a countdown. A
 * CountDownTimer started in the constructor updates a counter label each second from a table of
 * string resources. When the timer ends, the counter group is hidden and the action group revealed
 * with a transition. Both buttons forward the dialog to optional callbacks and leave dismissal to
 * them.
 */
package com.syroza.internetofthings.views.configuration;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.syroza.internetofthings.R;

import kotlin.Unit;

import androidx.transition.TransitionManager;

import kotlin.jvm.functions.Function1;

public final class WeakWifiCautionDialog extends Dialog {

    public WeakWifiCautionDialog(Context context,
                                 Function1<? super DialogInterface, Unit> onOkClick,
                                 Function1<? super DialogInterface, Unit> onCancelClick) {
        super(context);
        setContentView(R.layout.weak_wifi_caution_dialog);
        setCanceledOnTouchOutside(false);
        if (getWindow() != null) {
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        // 13 s at 1 s steps. Field initializers run before this constructor body, so
        // countDownSeconds is already filled when ticks start.
        new ActionCountDownTimer(13000, 1000).start();

        findViewById(R.id.cancel_action).setOnClickListener(view -> {
            if (onCancelClick != null) {
                onCancelClick.invoke(this);
            }
        });
        findViewById(R.id.ok_action).setOnClickListener(view -> {
            if (onOkClick != null) {
                onOkClick.invoke(this);
            }
        });
    }

    /**
     * An inner, non-static class, so findViewById and getCountDownSeconds reach the enclosing
     * dialog.
     */
    public final class ActionCountDownTimer extends CountDownTimer {

        public ActionCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // Integer division floors the remaining time. For example, 4,950 ms gives index 4.
            int index = (int) (millisUntilFinished / 1000);

            // finish one tick early so the counter ends on _00
            if (index == 1) {
                // A cancelled CountDownTimer does not call onFinish itself, so it is called here
                // directly.
                cancel();
                onFinish();
            } else {

                // The label uses entry index − 2. Index 12 shows entry 10 and index 2 shows entry
                // 0.
                Log.d("WeakWifi", "Index : " + index);

                ((TextView) findViewById(R.id.counter_text)).setText(getCountDownSeconds()[index - 2]);
            }
        }

        @Override
        public void onFinish() {
            // The transition starts before the visibility changes, so the swap from counter to
            // actions is animated.
            TransitionManager.beginDelayedTransition((ViewGroup) findViewById(R.id.weak_wifi_caution_dialog_root));
            ((TextView) findViewById(R.id.counter_text)).setText(getCountDownSeconds()[0]);
            findViewById(R.id.counter_group).setVisibility(View.GONE);
            findViewById(R.id.action_group).setVisibility(View.VISIBLE);
        }
    }

    public final Integer[] getCountDownSeconds() {
        return countDownSeconds;
    }

    /**
     * Eleven string resource ids, looked up in onTick by remaining whole seconds minus two.
     */
    private final Integer[] countDownSeconds = new Integer[]{
            R.string._00,
            R.string._01,
            R.string._02,
            R.string._03,
            R.string._04,
            R.string._05,
            R.string._06,
            R.string._07,
            R.string._08,
            R.string._09,
            R.string._10
    };
}
