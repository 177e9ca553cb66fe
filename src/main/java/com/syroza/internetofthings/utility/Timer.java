/*
 * Adapts Android's CountDownTimer to Kotlin function callbacks. The finish function runs when the
 * countdown ends, and the optional tick function receives the remaining milliseconds at each
 * interval. Both are held in final fields and skipped when null.
 */
package com.syroza.internetofthings.utility;

import android.os.CountDownTimer;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class Timer extends CountDownTimer {

    private final Function0<Unit> finishListener;
    private final Function1<Long, Unit> tickListener;

    public Timer(long millisInFuture, long countDownInterval, Function0<Unit> finishListener, Function1<? super Long, Unit> tickListener) {
        super(millisInFuture, countDownInterval);
        this.finishListener = finishListener;
        // The unchecked cast holds because a function accepting any supertype of Long can receive
        // the Long that onTick passes.
        this.tickListener = (Function1<Long, Unit>) tickListener;
    }

    // The form its callers use, with no tick listener.
    public Timer(long millisInFuture, long countDownInterval, Function0<Unit> finishListener) {
        this(millisInFuture, countDownInterval, finishListener, null);
    }

    @Override /* android.os.CountDownTimer */
    public void onFinish() {
        Function0<Unit> listener = this.finishListener;
        if (listener != null) {
            listener.invoke();
        }
    }

    @Override /* android.os.CountDownTimer */
    public void onTick(long millisUntilFinished) {
        Function1<Long, Unit> listener = this.tickListener;
        if (listener != null) {
            listener.invoke(Long.valueOf(millisUntilFinished));
        }
    }
}
