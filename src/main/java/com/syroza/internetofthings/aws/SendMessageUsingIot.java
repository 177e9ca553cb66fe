/*
 * Publishes any message string to the topic for a serial number in one non-blocking call, after
 * logging the message at error level.
 */
package com.syroza.internetofthings.aws;

import kotlin.jvm.internal.Intrinsics;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;




public final class SendMessageUsingIot {
    
    /**
     * CheckResult is suppressed because the Disposable returned by subscribe is discarded, so
     * nothing here can cancel the publish once it starts.
     */
    @SuppressLint({"CheckResult"})
    public final void sendIotMessage(final Context context, final String serialNumber, final String message) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(serialNumber, "serialNumber");
        Intrinsics.checkNotNullParameter(message, "message");
        Log.e("schedule==", "message==" + message);
        // subscribeOn applies to the source wherever it sits in the chain, so the publish still
        // runs on the IO scheduler while results arrive on the main thread.
        new AWSConnectionClassWithFeedback(context).publishToTopic(serialNumber, message).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(result -> {
        }, error -> error.printStackTrace());
    }
}
